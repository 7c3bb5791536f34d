package com.lannotia.apagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.session2.SessionPreferences;

import com.lanrilor.rm.agent.R;

import configuration.ConfigManager;

import streaming.CaptureMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older agent screen: bound to the ApAgent service, it registers the device with a server the
 * user adds, then connects: it asks the device's capability and sets the sessions' network.
 */
@RunWith(RobolectricTestRunner.class)
public class ApAgentActivityTest {

    @After
    public void release() {
        ConfigManager.Companion.getGetInstance().release(RuntimeEnvironment.getApplication());
        CaptureMode.Companion.initCaptureMode(RuntimeEnvironment.getApplication());
        SessionPreferences.getInstance(RuntimeEnvironment.getApplication()).setConnectConfig(null);
    }

    @Test
    public void registersWithAnAddedServerAndConnectsThroughTheAgentService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApAgent.class);
        IBinder binder = Robolectric.buildService(ApAgent.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, ApAgent.class), binder);
        ApAgentActivity activity = Robolectric.buildActivity(ApAgentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button action = activity.findViewById(R.id.action_button);
        assertEquals("Register", action.getText().toString());

        // An entry with no name and no host is refused, and not added.
        Spinner servers = activity.findViewById(R.id.server_selector);
        int entries = servers.getAdapter().getCount();
        activity.addServer(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.server_url)).setText("not a url");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.invalid_inputs), ShadowToast.getTextOfLatestToast());
        assertEquals(entries, servers.getAdapter().getCount());

        activity.addServer(null);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.server_name)).setText("Lab");
        ((EditText) dialog.findViewById(R.id.server_url)).setText("https://anchor.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither a tenant code nor an EMM id: nothing is sent.
        action.performClick();
        assertEquals(activity.getString(R.string.invalid_parameters), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.tenant_input)).setText("tenant-1");
        action.performClick();

        TextView status = activity.findViewById(R.id.status);
        for (int i = 0; i < 250 && !"Connect".contentEquals(action.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Connect", action.getText().toString());
        assertTrue(action.isEnabled());
        assertEquals("The device is registered to https://anchor.test. Click to connect", status.getText().toString());

        // Screen cast (capture mode 5) is no capability the screen connects with: no network is set.
        ((CheckBox) activity.findViewById(R.id.config_check)).setChecked(true);
        action.performClick();
        assertNull(SessionPreferences.getInstance(app).getConnectConfig());
        // With the companion stub app the device captures through it (2): the cellular network is set.
        shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{
            packageName = "com.lannotia.stubrc";
            services = new ServiceInfo[] {new ServiceInfo() {{ packageName = "com.lannotia.stubrc"; name = "com.lannotia.stubrc.RemoteControlService"; }}};
        }});
        action.performClick();
        assertEquals("{\"spec\":{\"capabilities\":[12],\"transportTypes\":[0],\"specifier\":\"\"},\"timeoutSeconds\":0}",
                SessionPreferences.getInstance(app).getConnectConfig());
    }
}
