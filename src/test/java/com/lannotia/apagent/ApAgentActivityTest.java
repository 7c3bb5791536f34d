package com.lannotia.apagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilor.rm.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older agent screen: bound to the ApAgent service, it registers the device with a server the user adds. */
@RunWith(RobolectricTestRunner.class)
public class ApAgentActivityTest {

    @Test
    public void registersWithAnAddedServerThroughTheAgentService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApAgent.class);
        IBinder binder = Robolectric.buildService(ApAgent.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, ApAgent.class), binder);
        ApAgentActivity activity = Robolectric.buildActivity(ApAgentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button action = activity.findViewById(R.id.action_button);
        assertEquals("Register", action.getText().toString());

        activity.addServer(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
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
    }
}
