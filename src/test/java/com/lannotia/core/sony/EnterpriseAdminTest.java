package com.lannotia.core.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseAdminTest {

    @Test
    public void adminFlowAsksForDeviceAdminRightsAndHoldsThemOnceEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        EnterpriseAdmin admin = EnterpriseAdmin.getInstance(app);
        ComponentName receiver = new ComponentName(app, EnterpriseAdmin.Receiver.class);

        // Without admin rights there is no DeviceControl; the request screen is started instead.
        assertNull(admin.getDeviceControl(null));
        assertTrue(admin.adminRequested.get());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAdminPermissionActivity.class.getName(), request.getComponent().getClassName());

        DeviceAdminPermissionActivity activity =
                Robolectric.buildActivity(DeviceAdminPermissionActivity.class, request).setup().get();
        Intent addAdmin = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(receiver, addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The user agrees: the system enables the receiver and answers the request.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(receiver);
        new EnterpriseAdmin.Receiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        shadowOf(activity).receiveResult(addAdmin, Activity.RESULT_OK, null);
        assertFalse(admin.adminRequested.get());
        assertTrue(activity.isFinishing());

        assertNotNull(admin.getDeviceControl(null));
        assertTrue(admin.ensureAdminActive());
        assertNull(shadowOf(app).getNextStartedActivity());
        admin.release();
    }

}
