package com.lannotia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.TextView;

import app.auth.ConsentChoice;
import app.auth.PinPromptType;
import app.net.SettingsCache;
import app.toolstate.ToolState;
import com.lanrilor.rm.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
