package com.lannotia.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Base of the older prompt screens: the answer goes once to the ResultReceiver that the caller
 * passes in the "RESULT_RECEIVER" extra.
 */
public class SessionActivity extends Activity {
    protected ResultReceiver resultReceiver = null;
    protected boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = getIntent().getParcelableExtra("RESULT_RECEIVER");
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
