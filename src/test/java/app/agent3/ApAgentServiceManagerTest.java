package app.agent3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.agent4.ApAgentInterface;
import app.session2.SessionPreferences;
import app.session3.SessionBinder;
import app.toolstate.ToolState;

import com.lannotia.apagent.ApAgent;
import com.lannotia.services.ApService;
import com.lannotia.services.SessionTestKitKt;

import console.ConsoleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApAgentServiceManagerTest {

    @Test
    public void registrationReachesTheBoundAgentAndItsAnswerComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApAgent.class);
        IBinder binder = Robolectric.buildService(ApAgent.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, ApAgent.class), binder);

        ApAgentServiceManager manager = new ApAgentServiceManager(app);
        // Before the connection is reported, the call answers with the failure bundle.
        Bundle early = manager.registerUsingConfigs("reg", "name", "code", new Bundle(), null);
        assertFalse(early.getBoolean("Received"));
        assertEquals("Failed to bind to ApAgent Service.", early.getString("Reason"));

        shadowOf(Looper.getMainLooper()).idle();
        Bundle answer = manager.registerUsingConfigs("reg", "name", "code", new Bundle(), null);
        assertTrue(answer.getBoolean("Received"));
        assertTrue(answer.getString("Reason") == null);
    }

    @Test
    public void sendRequestCrossesTheProxyAndStubOverParcels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApAgent.class);
        final IBinder agent = Robolectric.buildService(ApAgent.class, intent).create().get().onBind(intent);
        // A binder without a local interface, as a client in another process sees it.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return agent.transact(code, data, reply, flags);
            }
        };
        ApAgentInterface service = ApAgentInterface.ApAgentStub.asInterface(remote);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        Bundle answer = service.sendRequest("reg", "name", "code", extras, null);
        assertTrue(answer.getBoolean("Received"));
    }

    @Test
    public void sessionStartedThroughTheAgentBinderOpensAtTheConsole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionTestKitKt.prepareSessionDevice(app);
        Intent intent = new Intent(app, ApAgent.class);
        ApAgentInterface agent = ApAgentInterface.ApAgentStub.asInterface(
                Robolectric.buildService(ApAgent.class, intent).create().get().onBind(intent));
        ConsoleStandIn console = new ConsoleStandIn();
        try {
            // The network set through updateSession goes with the session.
            Bundle network = new Bundle();
            network.putIntArray("TransportType", new int[] {NetworkCapabilities.TRANSPORT_CELLULAR});
            Bundle config = new Bundle();
            config.putBundle("NetworkConfig", network);
            config.putInt("timeout", 30);
            agent.updateSession(config, null);
            assertTrue(agent.startSession(console.handle("a1"), null, null, null).getBoolean("Received"));

            Intent start = shadowOf(app).getNextStartedService();
            assertArrayEquals(new int[] {NetworkCapabilities.TRANSPORT_CELLULAR},
                    start.getBundleExtra("apservice.connect.config").getBundle("NetworkConfig").getIntArray("TransportType"));
            SessionBinder session = (SessionBinder) Robolectric.buildService(ApService.class, start).create().startCommand(0, 1).get().onBind(start);
            SessionTestKitKt.answerNetwork(app, true);
            SessionTestKitKt.waitFor("OPEN", () -> session.getSessionLiveData().getValue() != null
                    && session.getSessionLiveData().getValue().getSessionState() == ToolState.OPEN);
            console.sendDisconnect();
            SessionTestKitKt.waitFor("session end", () -> !ApService.Companion.isRunning());
        } finally {
            console.close();
            SessionPreferences.getInstance(app).setConnectConfig(null);
        }
    }
}
