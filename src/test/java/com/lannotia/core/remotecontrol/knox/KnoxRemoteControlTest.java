package com.lannotia.core.remotecontrol.knox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KnoxRemoteControlTest {

    @Test
    public void refusedLicenceLeavesKnoxUnusableOnASamsungDevice() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        Application app = RuntimeEnvironment.getApplication();
        KnoxRemoteControl control = KnoxRemoteControl.getDefault(app);
        assertTrue(control.isKnoxCaptureAvailable());

        assertFalse(control.authenticate(1000));
        assertFalse(control.isLicenseActivated());
        assertFalse(KnoxManager.getInstance(app).isAvailable());
        assertNull(control.capture(320, 640, 0f));
    }
}
