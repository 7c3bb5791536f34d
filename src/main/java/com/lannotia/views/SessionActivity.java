package com.lannotia.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.auth.PinPromptType;
import app.control.ControlFlags;

/**
 * Base of the older prompt screens: the answer goes once to the ResultReceiver that the caller
 * passes in the "RESULT_RECEIVER" extra. The other extras tell the prompt: its type
 * ("user_notification_type"), the tool asking ("module_id"), the feature of a launcher consent
 * ("FEATURE_ID", pending unless "ENABLE_FEATURE" is false, which makes it a revoke) and whether a
 * session is running ("on_session").
 */
public class SessionActivity extends Activity {
    protected ResultReceiver resultReceiver = null;
    protected boolean finished = false;
    protected PinPromptType sessionState;
    protected short toolState;
    protected ControlFlags serviceType;
    protected boolean consentPending;
    protected boolean sessionActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra("RESULT_RECEIVER");
        sessionState = PinPromptType.fromOrdinal(getIntent().getIntExtra("user_notification_type", PinPromptType.PinPrompt.ordinal()));
        toolState = getIntent().getShortExtra("module_id", (short) 0);
        int featureId = getIntent().getIntExtra("FEATURE_ID", 0);
        for (ControlFlags flag : ControlFlags.values()) {
            if (flag.getValue() == featureId) {
                serviceType = flag;
            }
        }
        consentPending = getIntent().getBooleanExtra("ENABLE_FEATURE", true);
        sessionActive = getIntent().getBooleanExtra("on_session", false);
    }

    protected synchronized void sendResult(int resultCode, Bundle data) {
        if (!finished) {
            finished = true;
            if (resultReceiver != null) {
                resultReceiver.send(resultCode, data);
            }
        }
    }
}
