/*
 * An activity that sets no layout and works out which storage access the app needs, launches the
 * matching system request, and reports the outcome to a caller-supplied ResultReceiver before
 * finishing. onCreate reads the receiver and records that file-manager permissions were requested.
 * It then branches on Android R (API 30): all-files access on R and above, runtime read/write
 * permissions below it. Answers arrive in onRequestPermissionsResult and onActivityResult. These
 * may chain a primary and then a secondary storage picker, and they end in finishWithSuccess or
 * finishWithResult.
 */
package com.lannotia.filemanager;

import app.config.AppConfigManager;
import app.net.AppUtil;
import app.net.SettingsCache;
import app.net.StringUtils;
import app.session2.SessionPreferences;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.ResultReceiver;

public class FilePermsActivity extends Activity {
    /**
     * Filled from the launching intent. When it stays null, results are dropped and the activity
     * only finishes.
     */
    ResultReceiver resultReceiver = null;

    /**
     * Distinct request codes let the two result callbacks tell the four requests apart. 102 goes
     * to onRequestPermissionsResult; 103 to 105 go to onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 102;
    private static final int REQUEST_SECONDARY_STORAGE_ACCESS = 104;
    private static final int REQUEST_PRIMARY_STORAGE_ACCESS = 103;
    private static final int ALL_FILES_ACCESS = 105;


    /**
     * Launches the picker only when an external documents URI is already stored and the intent
     * from AppUtil resolves to an activity. A true result tells the caller to stop and wait for
     * onActivityResult with code 103.
     */
    private boolean requestPrimaryStorageAccess() {
        String primaryUri = SessionPreferences.getInstance(this).getExternalDocumentsUri();
        if (StringUtils.isNullOrEmpty(primaryUri)) {
            return false;
        }
        Intent primaryStorageIntent = AppUtil.getRemovableStorageIntent(this);
        if (primaryStorageIntent == null || primaryStorageIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        startActivityForResult(primaryStorageIntent, REQUEST_PRIMARY_STORAGE_ACCESS);
        return true;
    }

    /**
     * Mirrors the primary request with the emulated-storage intent and the internal documents URI.
     * The intent is checked first, and either one missing returns false.
     */
    private boolean requestSecondaryStorageAccess() {
        Intent requestShellPermissionsIntent = AppUtil.getEmulatedStorageIntent(this);
        if (requestShellPermissionsIntent == null || requestShellPermissionsIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        String internalStorageUri = SessionPreferences.getInstance(this).getInternalDocumentsUri();
        if (StringUtils.isNullOrEmpty(internalStorageUri)) {
            return false;
        }
        startActivityForResult(requestShellPermissionsIntent, REQUEST_SECONDARY_STORAGE_ACCESS);
        return true;
    }

    /**
     * Checking this process's own pid and uid gives the grant state for this app.
     */
    private boolean hasPermission(String permission) {
        return PackageManager.PERMISSION_GRANTED == checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Does nothing below R, or when MANAGE_EXTERNAL_STORAGE is undeclared or already granted.
     * Otherwise it opens the all-files access screen for this package, and the answer comes back
     * under ALL_FILES_ACCESS.
     */
    private void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        boolean isManageAllFilesDeclared = AppUtil.isPermissionDeclared(getApplicationContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        boolean isManageAllFilesGranted = Environment.isExternalStorageManager();

        if (!isManageAllFilesGranted && isManageAllFilesDeclared) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, ALL_FILES_ACCESS);
            // Writes 4 as soon as the screen is launched. onActivityResult replaces it with 1 or 2
            // when the user returns.
            SettingsCache.putInt("all.files.permission.consent", 4);
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
     */
    private void requestStoragePermissions() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Tries the primary picker, then the secondary one, and returns as soon as either launches,
     * leaving the finish to onActivityResult. Only when neither starts does it send an alert
     * bundle and finish.
     */
    private void finishWithPermissionAlert() {
        if(requestPrimaryStorageAccess()) {
            return;
        }

        if(requestSecondaryStorageAccess()) {
            return;
        }

        // ALERT_CODE is 1 when both read and write are granted and 2 otherwise. ALERT_TYPE is 6 in
        // unrestricted mode and 5 in any other restriction mode.
        boolean hasPermsDeclared = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Bundle dataBundle = new Bundle();
        dataBundle.putByte("ALERT_CODE", hasPermsDeclared ? (byte) 1 : (byte) 2);
        dataBundle.putShort("ALERT_TYPE", AppConfigManager.getRestrictionMode(this) == AppConfigManager.unrestrictedMode ? (short) 6 : (short) 5);
        finishWithResult(dataBundle);
    }

    /**
     * Entry point from onCreate. Every branch either starts a system request, whose callback
     * finishes later, or finishes right away.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isManageAllFilesGranted = Environment.isExternalStorageManager();
            boolean isManageAllFilesDeclared = AppUtil.isPermissionDeclared(getApplicationContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE);

            if(!isManageAllFilesGranted && isManageAllFilesDeclared) {
                requestAllFilesAccess();
                return;
            }

            // Reached only when all-files access is already granted, because the
            // declared-but-not-granted case returned above.
            if (isManageAllFilesDeclared) {
                finishWithSuccess();
                return;
            }

            // With MANAGE_EXTERNAL_STORAGE undeclared, R and above falls back to the runtime
            // read/write pair and finishes with success when both are already held.
            if(!(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                requestStoragePermissions();
                return;
            }

            finishWithSuccess();

        } else {
            // Below R, holding both permissions still leads to finishWithPermissionAlert, which
            // may open the storage pickers first.
            if (!(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                requestStoragePermissions();
                return;
            }
            finishWithPermissionAlert();
        }
    }

    /**
     * Sends result code 0 with an empty Bundle; finishWithResult differs only in the bundle it
     * sends.
     */
    private void finishWithSuccess() {
        if (resultReceiver != null) {
            resultReceiver.send(0, new Bundle());
        }
        finish();
        // Zero animations suppress the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Same result code 0 as finishWithSuccess; the caller learns the outcome from ALERT_CODE and
     * ALERT_TYPE in the bundle.
     */
    private void finishWithResult(Bundle data) {
        if (resultReceiver != null) {
            resultReceiver.send(0, data);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Primary picker result: on RESULT_OK with a URI it stores that location. Whatever the
        // outcome, it then chains to the secondary picker if that intent resolves and an internal
        // URI is stored, and otherwise finishes with success.
        if (requestCode == REQUEST_PRIMARY_STORAGE_ACCESS) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Taking a persistable read/write grant keeps access to the chosen tree across
                // restarts; the URI string is then stored for later use.
                getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                SessionPreferences.getInstance(this).setExternalDocumentsUri(data.getData().toString());
            }
            Intent closeNotificationsIntent = AppUtil.getEmulatedStorageIntent(this);
            if (closeNotificationsIntent == null || closeNotificationsIntent.resolveActivity(getPackageManager()) == null || StringUtils.isNullOrEmpty(SessionPreferences.getInstance(this).getInternalDocumentsUri())) {
                finishWithSuccess();
                return;
            }
            startActivityForResult(closeNotificationsIntent, REQUEST_SECONDARY_STORAGE_ACCESS);
        }

        // Secondary picker result: stores the chosen location on RESULT_OK and ends with success
        // whether or not the user picked one.
        if (requestCode == REQUEST_SECONDARY_STORAGE_ACCESS) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                SessionPreferences.getInstance(this).setInternalDocumentsUri(data.getData().toString());
            }
            finishWithSuccess();
        }

        // Environment.isExternalStorageManager exists only from API 30, hence the guard around
        // this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == ALL_FILES_ACCESS) {
                // Replaces the launch-time 4 with 1 when all-files access is now granted and 2
                // when it is not. ALERT_CODE mirrors that, and ALERT_TYPE is 1 in any restricted
                // mode and 2 in unrestricted mode.
                SettingsCache.putInt("all.files.permission.consent", Environment.isExternalStorageManager() ? 1 : 2);
                Bundle dataBundle = new Bundle();
                dataBundle.putByte("ALERT_CODE", Environment.isExternalStorageManager()
                        ? (byte) 1
                        : (byte) 2
                );
                dataBundle.putShort("ALERT_TYPE", AppConfigManager.getRestrictionMode(this) != AppConfigManager.unrestrictedMode
                        ? (short) 1
                        : (short) 2
                );
                finishWithResult(dataBundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller passes its receiver inside a Bundle extra named BUNDLE, under the key
        // RESULT_RECEIVER.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        if (bundle != null) {
            resultReceiver = bundle.getParcelable("RESULT_RECEIVER");
        }

        // Persisted before any request starts, so the flag is set even if the user abandons the
        // flow.
        SettingsCache.putBooleanPersisted(getApplicationContext(), "REQUESTED_FM_PERMS", Boolean.TRUE);

        checkAndRequestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On REQUEST_EXTERNAL_STORAGE, grantResults are not read. Below R it goes on to
     * finishWithPermissionAlert; on R and above it finishes with success.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                finishWithPermissionAlert();
            } else {
                finishWithSuccess();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
