package com.lannotia.core.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.List;

/** The older overlay screen: it opens the system setting and reports what the user chose. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionActivityTest {

    private final List<Integer> codes = new ArrayList<>();

    private static Intent launch(IntConsumer onResult) {
        return new Intent(RuntimeEnvironment.getApplication(), OverlayPermissionActivity.class)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        onResult.accept(resultCode);
                    }
                });
    }

    private int requestAndAnswer(boolean granted) {
        OverlayPermissionActivity.overlayFlowActive = false;
        OverlayPermissionActivity activity = Robolectric.buildActivity(OverlayPermissionActivity.class, launch(codes::add)).create().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        ShadowSettings.setCanDrawOverlays(granted);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        return codes.get(codes.size() - 1);
    }

    @Test
    public void reportsWhetherOverlaysAreAllowedOnReturn() {
        assertEquals(Activity.RESULT_OK, requestAndAnswer(true));
        assertEquals(Activity.RESULT_CANCELED, requestAndAnswer(false));
    }

    private final List<String> told = new ArrayList<>();

    private Intent named(String receiver) {
        return launch(code -> told.add(receiver + " " + code));
    }

    @Test
    public void aLaunchDuringTheFlowOnlyFinishesAndTheResultGoesToTheLatestReceiver() {
        OverlayPermissionActivity.overlayFlowActive = true;
        OverlayPermissionActivity again = Robolectric.buildActivity(OverlayPermissionActivity.class, named("again")).create().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        OverlayPermissionActivity.overlayFlowActive = false;
        ActivityController<OverlayPermissionActivity> first = Robolectric.buildActivity(OverlayPermissionActivity.class, named("r1")).create();
        ShadowActivity.IntentForResult settings = shadowOf(first.get()).getNextStartedActivityForResult();
        first.newIntent(named("r2"));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(first.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("r2 " + Activity.RESULT_OK), told);
    }
}
