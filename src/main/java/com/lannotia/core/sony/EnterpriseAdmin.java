/*
 * A process-wide singleton that tracks whether EnterpriseAdmin.Receiver is an active device admin,
 * and that builds a DeviceControl lazily once it is. adminActive starts from DevicePolicyManager
 * and then follows the Receiver's enable and disable callbacks, each of which also refreshes the
 * AdminStateHolder. ensureAdminActive launches DeviceAdminPermissionActivity when admin is
 * inactive, and that activity clears adminRequested when the prompt returns. release empties the
 * singleton so the next getInstance builds a fresh one.
 */
package com.lannotia.core.sony;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sonymobile.enterprise.DeviceControl;

import java.util.concurrent.atomic.AtomicBoolean;

import x2.AdminStateHolder;

public class EnterpriseAdmin {

    private static EnterpriseAdmin instance = null;
    AdminStateHolder controller = new AdminStateHolder();
    DeviceControl deviceControl = null;
    private Context context = null;
    AtomicBoolean adminActive = new AtomicBoolean(false);
    AtomicBoolean adminRequested = new AtomicBoolean();

    public static class Receiver extends DeviceAdminReceiver {
        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
            EnterpriseAdmin.getInstance(context).adminActive.set(false);
            // Drops the cached DeviceControl so a new one is built after admin is enabled again.
            EnterpriseAdmin.getInstance(context).deviceControl = null;
            EnterpriseAdmin.getInstance(context).controller.refresh();
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
            EnterpriseAdmin.getInstance(context).adminActive.set(true);
            EnterpriseAdmin.getInstance(context).controller.refresh();
        }
    }

    private EnterpriseAdmin(Context context){
        this.context = context;
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The initial state is queried once, at construction.
        adminActive.set(devicePolicyManager.isAdminActive(new ComponentName(this.context, Receiver.class)));
    }

    /**
     * The context from the first caller is kept, and contexts from later calls are ignored until
     * release.
     */
    public static synchronized EnterpriseAdmin getInstance(Context context){
        if(instance == null){
            instance = new EnterpriseAdmin(context);
        }

        return instance;
    }

    /**
     * Returns the state as it is now. The prompt is asynchronous, so a call while inactive returns
     * false, and true appears only after onEnabled runs.
     */
    public boolean ensureAdminActive() {
        if(!adminActive.get()){
            adminRequested.set(true);
            Intent intent = new Intent(context, DeviceAdminPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            controller.notifyState(0);
        }

        return adminActive.get();
    }

    /**
     * Every field becomes null, so callers must get a new instance through getInstance rather than
     * keep this one.
     */
    public void release(){
        controller = null;
        deviceControl = null;
        context = null;
        adminActive = null;
        adminRequested = null;
        // Locks on the class, the same lock as the static synchronized getInstance.
        synchronized (EnterpriseAdmin.class) {
            instance = null;
        }
    }

    /**
     * Returns null while admin is inactive, including on a call that has just launched the prompt.
     * The listener is used only when the object is first built; later calls return the cached one.
     */
    public DeviceControl getDeviceControl(DeviceControl.DeviceControlSessionListener listener){
        if(!adminActive.get()){
            ensureAdminActive();
        }

        if(adminActive.get()){
            if(deviceControl == null) {
                deviceControl = new DeviceControl(
                        new ComponentName(context.getApplicationContext(), Receiver.class),
                        context.getApplicationContext(), listener);
            }
            return deviceControl;
        }else{
            return null;
        }

    }
}
