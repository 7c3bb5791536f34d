package app.remote.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The PIN screen's cancel confirmation: Yes releases (disconnects the module), No or dismissing
 * presses (keeps it), and each answer is reported once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    @Test
    public void yesReleasesNoAndDismissPress() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> told = new ArrayList<>();
        RemoteKeyListener listener = new RemoteKeyListener() {
            @Override
            public void sendKeyPress(short featureId) {
                told.add("press " + featureId);
            }

            @Override
            public void sendKeyRelease(short featureId) {
                told.add("release " + featureId);
            }
        };
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        for (int button : buttons) {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment((short) -32762, listener, null);
            dialog.showNow(activity.getSupportFragmentManager(), "confirm");
            AlertDialog alert = (AlertDialog) dialog.getDialog();
            if (button != 0) {
                alert.getButton(button).performClick();
            } else {
                alert.cancel();
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[release -32762, press -32762, press -32762]", told.toString());
    }
}
