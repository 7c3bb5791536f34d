package com.lannotia.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static com.lannotia.services.SessionTestKitKt.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.auth.ConsentChoice;
import app.auth.PinPromptType;
import app.net.SettingsCache;
import app.toolstate.ToolState;
import g2.SessionKeys;
import com.lannotia.aplistener.overlay.RecordOverlayView;
import com.lanrilor.rm.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older service-request prompt: it names the tool, answers the user's choice, and closes when the tool ends. */
@RunWith(RobolectricTestRunner.class)
public class SvcReqUserConsentActivityTest {

    private final List<Integer> answers = new CopyOnWriteArrayList<>();

    private SvcReqUserConsentActivity open(short moduleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SvcReqUserConsentActivity.class)
                .putExtra("user_notification_type", PinPromptType.ServiceRequestUserConsentScreen.ordinal())
                .putExtra("module_id", moduleId)
                .putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answers.add(resultCode);
                    }
                });
        return Robolectric.buildActivity(SvcReqUserConsentActivity.class, intent).setup().get();
    }

    @Test
    public void asksForTheFileManagerAndAnswersAccept() {
        SvcReqUserConsentActivity activity = open((short) -32762);
        assertEquals(activity.getString(R.string.fm_authentication_text),
                ((TextView) activity.findViewById(R.id.launcher_svc_req_user_consent_text)).getText().toString());
        activity.findViewById(R.id.buttonAccept).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(ConsentChoice.Accept.ordinal()), answers);
    }

    @Test
    public void closesWithNoneWhenTheToolIsCleanedUp() throws InterruptedException {
        SvcReqUserConsentActivity activity = open((short) -32767);
        SettingsCache.putInt("ToolState:-32767", ToolState.CLEANUP.ordinal());
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of(ConsentChoice.None.ordinal()), answers);
        assertTrue(activity.isFinishing());
    }

    /** The in-session overlay's remote-control button with XRC on asks to revoke it; the answer sets XRC_ENABLED. */
    @Test
    public void overlayRemoteControlButtonAsksToRevokeRemoteControl() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ServiceController<RecordOverlayView> service = Robolectric.buildService(RecordOverlayView.class).create();
        RecordOverlayView overlay = service.get();
        SettingsCache.putInt("overlay.permission.consent", 1);
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.getSystemService(WindowManager.class));
        for (int button : new int[] {R.id.buttonAccept, R.id.buttonDecline}) {
            SettingsCache.putBoolean("XRC_ENABLED", true);
            View arrow = null;
            for (int i = 0; i < 100 && arrow == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                for (View window : windows.getViews()) {
                    if (window.findViewById(R.id.assistbararrow) != null) arrow = window.findViewById(R.id.assistbararrow);
                }
                Thread.sleep(20);
            }
            long down = SystemClock.uptimeMillis();
            arrow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            arrow.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 0, 0, 0));

            Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SvcReqUserConsentActivity.class.getName(),
                    overlay.getPackageManager().resolveActivity(prompt, 0).activityInfo.name);
            SvcReqUserConsentActivity activity = Robolectric.buildActivity(SvcReqUserConsentActivity.class, prompt).setup().get();
            assertEquals(String.format(activity.getString(R.string.launcher_feature_revoke_user_consent_text), "Remote Control"),
                    ((TextView) activity.findViewById(R.id.launcher_svc_req_user_consent_text)).getText().toString());
            activity.findViewById(button).performClick();
            assertEquals(button == R.id.buttonDecline, SettingsCache.getBoolean(activity, "XRC_ENABLED", false));
        }
        service.destroy();
    }

    /** Cleanup removes the overlay; a recording change then leaves the gone bar alone, and a new consent shows it again. */
    @Test
    public void overlayRemovedByCleanupComesBackOnTheNextConsent() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ServiceController<RecordOverlayView> service = Robolectric.buildService(RecordOverlayView.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
        SettingsCache.putInt("overlay.permission.consent", 1);
        waitFor("overlay shown", () -> windows.getViews().size() == 5);
        SettingsCache.putInt(SessionKeys.CLEANUP_KEY, ToolState.CLEANUP.ordinal());
        waitFor("overlay removed", () -> windows.getViews().isEmpty());

        SettingsCache.putBoolean("SESSION_RECORDING", false);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SettingsCache.putInt("overlay.permission.consent", 1);
        waitFor("overlay shown again", () -> windows.getViews().size() == 5);
        SettingsCache.removeBoolean("SESSION_RECORDING");
        service.destroy();
    }
}
