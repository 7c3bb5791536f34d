package com.lannotia.core.interfaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void toastBroadcastShowsItsToast() {
        Application app = RuntimeEnvironment.getApplication();
        Toast.showBottomToast(app, "Session ended");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Session ended", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Only SHORT's ordinal gives a short toast.
        app.sendBroadcast(new Intent("lannotia.toast").setPackage(app.getPackageName())
                .putExtra("toast", "Short one").putExtra("duration", Toast.ToastDuration.SHORT.ordinal()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Short one", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
