package app.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import app.remote.RemoteDisplayService;

import com.lannotia.core.dao.AssistDatabase;
import com.lannotia.services.SessionTestKitKt;
import com.symbol.mxmf.MxFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ZebraReceiverTest {

    @Test
    public void mxReadyBroadcastConnectsRemoteDisplayAndEventInjection() throws Exception {
        ShadowBuild.setManufacturer("Zebra Technologies");
        Application app = RuntimeEnvironment.getApplication();
        // The managed configuration as the EMM sets it: key service (bit 0) and display service (bit 1).
        Bundle config = new Bundle();
        config.putInt("EnabledZebraServices", 3);
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        MxFramework.RemoteDisplay display = new MxFramework.RemoteDisplay();
        MxFramework.EventInjection injection = new MxFramework.EventInjection();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RemoteDisplayConnection.SERVICE_ACTION).setPackage(RemoteDisplayConnection.SERVICE_PACKAGE),
                new ComponentName(RemoteDisplayConnection.SERVICE_PACKAGE, "RemoteDisplay"), display);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EventInjectionConnection.DESCRIPTOR).setPackage(EventInjectionConnection.SERVICE_PACKAGE),
                new ComponentName(EventInjectionConnection.SERVICE_PACKAGE, "EventInjection"), injection);

        // As the boot path registers it on a device that reports Zebra.
        app.registerReceiver(ZebraReceiver.INSTANCE,
                new IntentFilter(MxFramework.ACTION_READY), Context.RECEIVER_NOT_EXPORTED);
        // The health check that the boot path schedules runs before the MX framework is ready.
        SessionTestKitKt.runHealthCheck(app);
        MxFramework.announceReady(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RemoteDisplayService.Stub.asInterface(display).isEnabled());
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        assertTrue(ZebraReceiver.INSTANCE.dispatchMotionEvent(touch, 0, 0));
        assertEquals(1, injection.injected.size());
        assertEquals(10f, ((MotionEvent) injection.injected.get(0)).getX(), 0.01f);
        // The receiver handled the ready broadcast once and unregistered itself.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MxFramework.ACTION_READY)).isEmpty());

        ZebraReceiver.INSTANCE.disconnectServices(app);
        // The health check opened the app's database; the next test opens its own.
        SessionTestKitKt.forgetInstances(AssistDatabase.class);
    }
}
