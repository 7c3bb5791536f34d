/*
 * Sends the user to the system overlay-permission screen. It reports through the ResultReceiver in
 * the "receiver" extra whether the app can now draw overlays. The static overlayFlowActive flag
 * marks a flow in progress: a second launch while it is set finishes at once. onActivityResult
 * clears the flag. SettingsWaitTask polls the task stack until the settings screen has come and
 * gone, then clears the flag and finishes. The reported code follows Settings.canDrawOverlays, not
 * the returned result code.
 */
package com.lannotia.core.overlay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import app.logging.Logger;
import o8.UiString;

public class OverlayPermissionActivity extends Activity {
    /**
     * Comes from the launching intent and is replaced by onNewIntent. When it is null,
     * onActivityResult sends nothing and does not finish.
     */
    ResultReceiver resultReceiver = null;
    /**
     * Static, so it is shared by every instance and by the background task.
     */
    static public boolean overlayFlowActive = false;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.d("accessibility", "OverlayPermissionActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared first so the SettingsWaitTask loops stop on their next check.
        overlayFlowActive = false;

        if ((requestCode == 101) && (this.resultReceiver != null)) {
            Logger.logDebug("OverlayPermissionActivity:onActivityResult:: " + Settings.canDrawOverlays(getApplicationContext()));
            // RESULT_OK only if overlays are now allowed, whatever resultCode says. The returned
            // extras are forwarded, or an empty Bundle when there is no data.
            this.resultReceiver.send(Settings.canDrawOverlays(getApplicationContext()) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, (data != null) ? data.getExtras() : new Bundle());
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra("receiver");

        if(overlayFlowActive){
            finish();
            return;
        }

        // Avoid repetition of Toast messages. So displaying only for the first attempt.
        if (!overlayFlowActive) {
               Toast.makeText(getApplicationContext(), UiString.TURN_ON_DRAW_OVER_APPS.resolve(getApplicationContext()), Toast.LENGTH_LONG).show();
        }

        OverlayPermissionActivity.overlayFlowActive = true;

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        // Copies the same receiver into the settings intent.
        intent.putExtra("receiver", (Parcelable) getIntent().getParcelableExtra("receiver"));
        startActivityForResult(intent, 101, null);

        new SettingsWaitTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resultReceiver = intent.getParcelableExtra("receiver");
    }

    /**
     * Waits in two phases on a background thread: first until the overlay settings screen is on
     * top, then until it leaves.
     */
    private class SettingsWaitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            ActivityManager am=(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                // Phase one polls every 200 ms while the flag is set and the first app task's top
                // activity class name lacks "OverlaySettingsActivity". It stops early if there are
                // no tasks or no task info.
                while (overlayFlowActive && am != null && !am.getAppTasks().isEmpty() && am.getAppTasks().get(0).getTaskInfo() != null && !am.getAppTasks().get(0).getTaskInfo().topActivity.getClassName().contains("OverlaySettingsActivity")) {
                try {
                    Thread.sleep(200);
                } catch (final InterruptedException e) {
                    Logger.logError(e);
                    Thread.currentThread().interrupt();
                } catch (final Exception e) {
                    Logger.logError(e);
                }
            }

            while (overlayFlowActive && (am != null && !am.getAppTasks().isEmpty()) && am.getAppTasks().get(0).getTaskInfo().topActivity.getClassName().contains("OverlaySettingsActivity")) {
                // Wait while the overlay settings screen stays on top.
                try {
                    Thread.sleep(200);
                } catch (final InterruptedException e) {
                    Logger.logError(e);
                }
            }
            // Runs even if onActivityResult never arrived, so the activity always closes once the
            // settings screen leaves.
            overlayFlowActive = false;
            finish();
            return null;
        }
    }
}
