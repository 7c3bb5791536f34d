package com.lannotia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

import app.auth.ConsentChoice;
import app.net.SettingsCache;
import com.lanrilor.rm.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older PIN screen: four characters enable Accept; the answer goes once to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PinAuthActivityTest {

    private final List<Integer> answers = new CopyOnWriteArrayList<>();

    private static Intent request(List<Integer> into) {
        return new Intent(RuntimeEnvironment.getApplication(), PinAuthActivity.class)
                .putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        into.add(resultCode);
                    }
                });
    }

    private PinAuthActivity open() {
        return Robolectric.buildActivity(PinAuthActivity.class, request(answers)).setup().get();
    }

    @Test
    public void acceptsOnlyAFourCharacterPin() {
        PinAuthActivity activity = open();
        EditText pin = activity.findViewById(R.id.editPin);
        pin.setText("123");
        assertFalse(activity.findViewById(R.id.buttonAccept).isEnabled());
        pin.setText("1234");
        assertTrue(activity.findViewById(R.id.buttonAccept).isEnabled());
        activity.findViewById(R.id.buttonAccept).performClick();
        activity.onDeclineClicked(null);
        assertTrue(activity.isFinishing());
        assertEquals(List.of(ConsentChoice.Accept.ordinal()), answers);
    }

    @Test
    public void aNewRequestsReceiverGetsTheAcceptAndTheOldOneDiscard() {
        List<Integer> newer = new CopyOnWriteArrayList<>();
        ActivityController<PinAuthActivity> controller =
                Robolectric.buildActivity(PinAuthActivity.class, request(answers)).setup();
        controller.newIntent(request(newer));
        PinAuthActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editPin)).setText("1234");
        activity.findViewById(R.id.buttonAccept).performClick();
        assertEquals(List.of(ConsentChoice.Discard.ordinal()), answers);
        assertEquals(List.of(ConsentChoice.Accept.ordinal()), newer);
    }

    @Test
    public void declineAnswersDeny() {
        open().onDeclineClicked(null);
        assertEquals(List.of(ConsentChoice.Deny.ordinal()), answers);
    }

    @Test
    public void aDisconnectBeforeThePinIsAcceptedAnswersDeny() throws InterruptedException {
        PinAuthActivity activity = open();
        SettingsCache.putBoolean("Disconnect", true);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of(ConsentChoice.Deny.ordinal()), answers);
        assertTrue(activity.isFinishing());
        SettingsCache.removeBoolean("Disconnect");
    }
}
