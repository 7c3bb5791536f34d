/*
 * A transparent activity with no title bar that asks the user to activate EnterpriseAdmin.Receiver
 * as a device admin. It passes the outcome to an optional ResultReceiver from the
 * "result_receiver" extra. onCreate launches the system prompt with request code 101.
 * onActivityResult clears EnterpriseAdmin's adminRequested flag, forwards the result code and
 * finishes.
 */
package com.lannotia.core.sony;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import o8.UiString;

public class DeviceAdminPermissionActivity extends Activity {

    ResultReceiver resultReceiver = null;
    /**
     * Set just before the prompt launches and not cleared in this class. onPause checks it.
     */
    private boolean awaitingAdminResult = false;
    private void launchAdminRequest(){
        final ComponentName deviceAdminComponent = new ComponentName(this,
                EnterpriseAdmin.Receiver.class);
        // Text the system prompt shows to explain the request.
        final String explanation = UiString.DEVICE_ADMIN_DESCRIPTION.resolve(getApplicationContext());

        final Intent addAdminIntent = new Intent(
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        addAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                deviceAdminComponent);
        addAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                explanation
                );

        awaitingAdminResult = true;
        startActivityForResult(addAdminIntent, 101);
    }

    /**
     * Does nothing without a receiver, and always sends an empty Bundle.
     */
    private void sendResult(int resultCode) {
        if(resultReceiver != null) {
            resultReceiver.send(resultCode, new Bundle());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 101){
            Log.i("DeviceAdmin", resultCode == RESULT_OK ? "Admin enabled" : "Admin failed");
            // Clears the flag ensureAdminActive set, whatever the outcome. adminActive itself
            // changes only through the Receiver callbacks.
            EnterpriseAdmin.getInstance(this).adminRequested.set(false);
            sendResult(resultCode);
        }

        // Finishes for any request code.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchAdminRequest();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout linearLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams linearLayoutOrientation = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(linearLayoutOrientation);

        // A full-size transparent layout, so the screen underneath stays visible around the
        // prompt.
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(linearLayout);

        // Read after the launch. Results arrive only later through onActivityResult, so the
        // receiver is set by then.
        if(getIntent().hasExtra("result_receiver"))
            resultReceiver = getIntent().getParcelableExtra("result_receiver");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected void onPause() {
        super.onPause();

        // Any pause outside finishing, while no admin request is awaiting its result, reports
        // RESULT_CANCELED. The receiver may therefore get more than one result.
        if(!isFinishing() && !awaitingAdminResult) {
            sendResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }
}
