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
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void thePauseForTheAdminScreenSendsNoCancelBeforeTheAnswer() {
        List<Integer> results = new ArrayList<>();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), DeviceAdminPermissionActivity.class)
                .putExtra("result_receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        results.add(resultCode);
                    }
                });
        ActivityController<DeviceAdminPermissionActivity> controller =
                Robolectric.buildActivity(DeviceAdminPermissionActivity.class, request).setup().pause();
        Intent addAdmin = shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).receiveResult(addAdmin, Activity.RESULT_OK, null);
        EnterpriseAdmin.getInstance(controller.get()).release();
        assertEquals(List.of(Activity.RESULT_OK), results);
    }
}
