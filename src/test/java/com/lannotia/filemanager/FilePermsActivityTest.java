package com.lannotia.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import android.provider.Settings;

import app.net.SettingsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage-access screen as FileMgrListener starts it: the outcome comes back once through the
 * RESULT_RECEIVER in the BUNDLE extra.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePermsActivityTest {

    private final List<Bundle> results = new ArrayList<>();

    private FilePermsActivity start(int allFilesAccess) {
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName(), allFilesAccess);
        Bundle bundle = new Bundle();
        bundle.putParcelable("RESULT_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultData);
            }
        });
        Intent intent = new Intent(context, FilePermsActivity.class).putExtra("BUNDLE", bundle);
        return Robolectric.buildActivity(FilePermsActivity.class, intent).create().get();
    }

    @Test
    public void opensAllFilesAccessAndReportsItMissing() {
        FilePermsActivity activity = start(AppOpsManager.MODE_IGNORED);
        assertTrue(SettingsCache.getBoolean(activity, "REQUESTED_FM_PERMS", false));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(4, SettingsCache.getInt("all.files.permission.consent", 0).intValue());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).getByte("ALERT_CODE"));
        assertEquals(2, SettingsCache.getInt("all.files.permission.consent", 0).intValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsSuccessWhenAllFilesAccessIsHeld() {
        FilePermsActivity activity = start(AppOpsManager.MODE_ALLOWED);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isEmpty());
        assertTrue(activity.isFinishing());
    }
}
