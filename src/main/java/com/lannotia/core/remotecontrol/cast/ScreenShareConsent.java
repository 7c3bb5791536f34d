/*
 * Drives screen-capture consent (request 100) and, when CARRIER_SUPPORT is set, the overlay
 * permission (request 101). Each step is recorded as a ConsentState ordinal in SettingsCache.
 * onCreate registers this instance and sets "reconfirm.key", then launches the capture prompt.
 * onActivityResult stores the projection intent on success. On refusal it shows the reconfirm
 * dialog while "reconfirm.key" is set, or denies consent. dialogShowing lets onNewIntent redisplay
 * an open dialog, and onDestroy removes both cache entries.
 */
package com.lannotia.core.remotecontrol.cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;

import com.lanrilor.rm.agent.R;

import java.util.concurrent.atomic.AtomicBoolean;

import app.logging.Logger;
import app.net.SettingsCache;
import app.state.StringState;
import o8.UiString;
import x2.ConsentState;

/**
 * Requests screen-capture consent and stores the projection result and consent state in
 * SettingsCache. A refusal can show a reconfirm dialog, and a final refusal ends the remote-control
 * session.
 */
public class ScreenShareConsent extends Activity {

    /**
     * True from showConsentDialog until one of its buttons is clicked. onNewIntent reads it to
     * rebuild the dialog.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);


    /**
     * Returns true when the settings screen was launched, so the caller keeps the activity open
     * for result 101. Returns false when the permission is already held. The Requested state is
     * recorded only under CARRIER_SUPPORT.
     */
    private boolean requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {

            Intent permIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            permIntent.setData(Uri.parse("package:" + getPackageName()));

            startActivityForResult(permIntent, 101);
            if(SettingsCache.getBoolean(getApplicationContext(), "CARRIER_SUPPORT", Boolean.FALSE)){
                SettingsCache.putInt("overlay.permission.consent", ConsentState.Requested.ordinal());
            }
            return true;
        }

        return false;
    }

    /**
     * Consumes every key, including back. Together with setCancelable(false), this means only the
     * two buttons close the dialog.
     */
    private static boolean consumeKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    public void showConsentDialog() {
        dialogShowing.set(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_Material_Dialog_Alert));
        builder.setTitle(UiString.PRODUCT_NAME.resolve(getApplicationContext()));
        builder.setMessage(UiString.MEDIA_PROJECTION_DIALOG_TEXT.resolve(getApplicationContext()));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                // Continue relaunches the same capture prompt as onCreate with request code 100,
                // so its result takes the same branch again.
                Intent screenCaptureIntent = new Intent(mediaProjectionManager.createScreenCaptureIntent());
                screenCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                screenCaptureIntent.setPackage(getApplicationContext().getPackageName());

                startActivityForResult(screenCaptureIntent, 100);
                dialogShowing.set(false);
            }
        });

        builder.setNegativeButton(getString(R.string.END), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                denyConsent();
                dialogShowing.set(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(ScreenShareConsent::consumeKeyEvent);

        dialog.show();
    }

    void denyConsent(){
        // Gravity.BOTTOM is sent as the location, and the receiver maps every value except 0 to
        // the bottom.
        com.lannotia.core.interfaces.Toast.broadcastToast(getApplicationContext(), UiString.APP_CANCELLED.resolve(getApplicationContext()), Gravity.BOTTOM);
        SettingsCache.putInt("alert.screen.share.consent", ConsentState.Denied.ordinal());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay runs on its own thread. The broadcast reaches only this package
                    // and only receivers holding StringState.getText().
                    Thread.sleep(1000);
                    Intent intent = new Intent();
                    intent.setAction("lannotia.remotecontrolcomm");
                    intent.putExtra("operation", "disconnect");
                    intent.putExtra("rc_only", true);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent, StringState.getText());
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
        }).start();

        // The grant flag is cleared at once, before the delayed disconnect broadcast goes out.
        SettingsCache.putBoolean("MEDIA_CAST_CONSENT_GRANT", Boolean.FALSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {
                Bundle bundle = new Bundle();
                // The whole result intent is kept under "screen.share.result" in a Bundle stored
                // as MEDIA_CAST_CONSENT_BUNDLE.
                bundle.putParcelable("screen.share.result", data);
                SettingsCache.putObject("MEDIA_CAST_CONSENT_BUNDLE", bundle);
                SettingsCache.putBoolean("MEDIA_CAST_CONSENT_GRANT", Boolean.TRUE);

                SettingsCache.putInt("alert.screen.share.consent", ConsentState.Granted.ordinal());

                // Finishes unless the overlay prompt was launched. If CARRIER_SUPPORT is false, it
                // finishes. If CARRIER_SUPPORT is true and the permission is held,
                // requestOverlayPermission returns false and it finishes. If the permission is
                // missing, the activity stays open for result 101.
                if(!SettingsCache.getBoolean(getApplicationContext(), "CARRIER_SUPPORT", Boolean.FALSE)
                || !requestOverlayPermission()) {
                    finish();
                }
            } else if(SettingsCache.isSet("reconfirm.key")) {
                showConsentDialog();
            } else {
                denyConsent();
            }
        }

        if (requestCode == 101) {
            // Records the actual permission state rather than the result code.
            SettingsCache.putInt("overlay.permission.consent", Settings.canDrawOverlays(ScreenShareConsent.this)?
                    ConsentState.Granted.ordinal() :
                    ConsentState.Denied.ordinal()
            );

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance in SettingsCache under the key as written. onDestroy removes it.
        SettingsCache.putObject("screen.sahre.object.key", this);
        SettingsCache.putBoolean("reconfirm.key", true);

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent screenCaptureIntent = new Intent(mediaProjectionManager.createScreenCaptureIntent());
        screenCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        screenCaptureIntent.setPackage(getApplicationContext().getPackageName());
        try {
            startActivityForResult(screenCaptureIntent, 100);
            // Requested is recorded only after the launch succeeds. If no activity handles the
            // intent, a short toast shows and the activity finishes.
            SettingsCache.putInt("alert.screen.share.consent", ConsentState.Requested.ordinal());
        } catch(android.content.ActivityNotFoundException ex) {
            Logger.logError(ex);
            android.widget.Toast.makeText(getApplicationContext(), UiString.MEDIA_PROJECTION_UNAVAILABLE.resolve(getApplicationContext()), android.widget.Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SettingsCache.removeObject("screen.sahre.object.key");
        SettingsCache.removeBoolean("reconfirm.key");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Copies this activity's original extras into the new intent, then rebuilds the dialog if
        // one was open.
        intent.putExtras(this.getIntent());
        if(dialogShowing.get()){
            showConsentDialog();
        }
    }
}
