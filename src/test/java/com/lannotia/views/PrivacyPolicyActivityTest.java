package com.lannotia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.WebView;

import app.auth.ConsentChoice;
import app.net.SettingsCache;
import com.lanrilor.rm.agent.R;
import m4.ConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The older privacy screen: agreeing records consent and answers Accept; leaving it answers Deny. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    private final List<Integer> answers = new ArrayList<>();

    private ActivityController<PrivacyPolicyActivity> open(boolean forAcceptance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("for_acceptance", forAcceptance)
                .putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answers.add(resultCode);
                    }
                });
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup();
    }

    @Test
    public void agreeingRecordsConsentAndAnswersAccept() {
        PrivacyPolicyActivity activity = open(true).get();
        WebView page = activity.findViewById(R.id.privacy_content_view);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(SettingsCache.getBoolean(activity, "PRIVACY_CONSENTED", true));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.agree_button).performClick();
        assertTrue(ConsentManager.isConsentGiven());
        assertTrue(SettingsCache.getBoolean(activity, "PRIVACY_CONSENTED", false));
        assertTrue(activity.isFinishing());
        assertEquals(List.of(ConsentChoice.Accept.ordinal()), answers);
    }

    @Test
    public void leavingOutsideASessionAnswersDenyOnce() {
        ActivityController<PrivacyPolicyActivity> controller = open(false);
        controller.pause().stop().destroy();
        assertEquals(List.of(ConsentChoice.Deny.ordinal()), answers);
    }
}
