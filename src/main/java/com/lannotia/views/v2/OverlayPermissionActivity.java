/*
 * Asks the user for the overlay (draw over other apps) permission and reports progress through the
 * session binder. Once the service connects, it sends Requested and opens the system overlay
 * settings for this package through an ActivityResultLauncher. On return it sends Granted only if
 * the app can now draw overlays, then finishes. A lost service or a terminal session state
 * finishes it early.
 */
package com.lannotia.views.v2;

import kotlin.jvm.internal.Intrinsics;

import app.session3.SessionBinder;
import app.toolstate.ToolState;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import permission.PermissionState;
import permission.PermissionType;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.logging.Logger;

public final class OverlayPermissionActivity extends UxActivity {
   private final ActivityResultLauncher<Intent> overlayLauncher;
   private final ActivityResultCallback<ActivityResult> resultCallback;

   /**
    * registerForActivityResult must happen before the activity starts, which is why the launcher
    * is created in the constructor.
    */
   public OverlayPermissionActivity() {
      this.resultCallback = result -> {
         Intrinsics.checkNotNullParameter(result, "result");
         this.handleOverlayResult(result);
      };
      ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new StartActivityForResult(), this.resultCallback);
      Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
      this.overlayLauncher = launcher;
   }

   private final void handleOverlayResult(ActivityResult result) {
      Logger.logDebug("OverlayPermissionActivity onScreencastActivityResult Resume:", result.getResultCode());
      // Granted is sent only when the overlay permission is actually held; otherwise this
      // finishes without a further status.
      if (Settings.canDrawOverlays(this)) {
         this.sendPermissionStatus(PermissionState.Granted);
      }

      this.finish();
   }

   /**
    * Requested is sent first. The launch is posted to the main looper, so it runs after the
    * current connection callback returns.
    */
   private final void requestOverlayPermission() {
      Logger.logDebug("OverlayPermissionActivity requestScreencast");
      this.sendPermissionStatus(PermissionState.Requested);
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
         public final void run() {
            OverlayPermissionActivity.this.launchOverlaySettings();
         }
      });
   }

   /**
    * REORDER_TO_FRONT brings an existing settings activity forward instead of stacking a new one.
    */
   private final void launchOverlaySettings() {
      Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
              Uri.parse("package:" + this.getPackageName()));
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.overlayLauncher.launch(intent);
   }

   /**
    * Both Requested and Granted go through notifyPermissionRevoked with module -32767 and
    * APPEAR_ON_TOP. Without a binder the status is dropped.
    */
   private final void sendPermissionStatus(PermissionState state) {
      Logger.logDebug("OverlayPermissionActivity sendPermissionStatus");
      SessionBinder binder = this.getBinder();
      if (binder != null) {
         binder.notifyPermissionRevoked((short)-32767, PermissionType.APPEAR_ON_TOP, state);
      }

   }

   @Override
   public void onApServiceUnbound() {
      Logger.logDebug("OverlayPermissionActivity onServiceDisconnected");
      this.finish();
   }

   /**
    * Only terminal states close the activity; others just log.
    */
   @Override
   public void onSessionDataReceived(ToolState sessionState) {
      Intrinsics.checkNotNullParameter(sessionState, "sessionState");
      Logger.logDebug("OverlayPermissionActivity onSessionStateChange State: " + sessionState);
      if (sessionState.isTerminal()) {
         this.finish();
      }

   }

   /**
    * The request waits for the connection because statuses can only be sent through the binder.
    */
   @Override
   public void onApServiceConnected() {
      Logger.logDebug("OverlayPermissionActivity onServiceConnected");
      this.requestOverlayPermission();
   }
}
