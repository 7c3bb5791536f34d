package com.lannotia.core.remotecontrol.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.net.SettingsCache;
import x2.ConsentState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The older screen-share consent: a grant is stored for the capture, a refusal ends the share. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareConsentTest {

    private ScreenShareConsent activity;
    private ShadowActivity.IntentForResult capture;

    private void start() {
        activity = Robolectric.buildActivity(ScreenShareConsent.class).create().get();
        capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        assertEquals(ConsentState.Requested.ordinal(), SettingsCache.getInt("alert.screen.share.consent", -1).intValue());
    }

    @Test
    public void grantStoresTheProjectionResult() {
        start();
        Intent data = new Intent("projection");
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, data);
        assertTrue(SettingsCache.getBoolean(activity, "MEDIA_CAST_CONSENT_GRANT", false));
        assertEquals(ConsentState.Granted.ordinal(), SettingsCache.getInt("alert.screen.share.consent", -1).intValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalAsksAgainThenEndsTheShare() {
        start();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SettingsCache.getBoolean(activity, "MEDIA_CAST_CONSENT_GRANT", true));
        assertEquals(ConsentState.Denied.ordinal(), SettingsCache.getInt("alert.screen.share.consent", -1).intValue());
    }
}
