/*
 * Connects to a bound Android service and passes registration requests through it, returning a
 * result Bundle. A single static ServiceConnection stores the remote interface in the static
 * agentService field when the system connects and clears it on disconnect, so all instances share
 * one binding state. registerUsingConfigs binds on demand through bindToService, then calls
 * sendRequest on whatever interface agentService holds at that moment, and turns bind failures and
 * RemoteException into a Bundle with Received false and a Reason text.
 */
package app.agent3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannotia.apagent.ApAgent;

import app.agent4.ApAgentInterface;
import app.logging.Logger;

/**
 * Binds to the {@link ApAgent} service and forwards registration requests to it.
 */

public class ApAgentServiceManager {
    /**
     * Null means not connected; bindToService and registerUsingConfigs both use it as the bound
     * test.
     */
    private static ApAgentInterface agentService = null;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug("ApAgentServiceManager Connected to:", name);
            setAgentService(ApAgentInterface.ApAgentStub.asInterface(service));
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logDebug("ApAgentServiceManager Disconnected from:", name);
            // Clearing the field makes the next bindToService call bind again instead of reporting
            // already bound.
            setAgentService(null);
        }
    };

    private Context context;
    public ApAgentServiceManager(Context context) {
        this.context = context;
    }

    static void setAgentService(ApAgentInterface service) {
        agentService = service;
    }

    /**
     * Binds to the ApAgent service unless it is already bound.
     *
     * @return true if already bound or the bind request was accepted
     */
    public boolean bindToService() {
        Logger.logDebug("ApAgentServiceManager bindToService - Enter");
        if (agentService != null) {
            Logger.logDebug("ApAgentServiceManager bindToService - Already Bound.");
            return true;
        } else {
            Intent bindIntent = new Intent(context,ApAgent.class);
            try {
                Logger.logDebug("ApAgentServiceManager bindToService - Sending Intent to Bind.");
                // bindService only says whether the request was accepted; the interface arrives
                // later through onServiceConnected, so true here does not mean agentService is set
                // yet.
                return this.context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Logger.logInfo("Application does not have permission to access ApAgent Service:", e);
                context.unbindService(connection);
                return false;
            }
        }
    }

    public Bundle registerUsingConfigs(String apRegId, String friendlyName, String registrationCode, Bundle propertyBag, Messenger messenger) {
        Bundle resultBundle = new Bundle();
        // Every failure path returns this bundle; a successful call returns the service's own
        // bundle instead.
        resultBundle.putBoolean("Received", false);

        boolean bindSuccessful = false;

        if (agentService == null) {
            bindSuccessful = bindToService();
        } else {
            bindSuccessful = true;
        }

        if (bindSuccessful) {
            try {
                // Reading the field once keeps a disconnect between the null check and the call
                // from causing a NullPointerException.
                ApAgentInterface service = agentService;
                // Right after a first bind the connection callback may not have run, so this can
                // be null although binding was accepted; a later call then finds the service set.
                if (service != null) {
                    return service.sendRequest(apRegId, friendlyName, registrationCode, propertyBag, messenger);
                } else {
                    resultBundle.putString("Reason", "Failed to bind to ApAgent Service.");
                    return resultBundle;
                }
            } catch (RemoteException e) {
                Logger.logInfo("ApAgentServiceManager: failed calling registerUsingConfigs.", e);
                resultBundle.putString("Reason", "RemoteException calling registerUsingconfigs: " + e.getMessage());
                return resultBundle;
            }
        } else {
            Logger.logInfo("ApAgentServiceManager: Unable to bind to service.");
            resultBundle.putString("Reason", "Failed to bind to ApAgent Service.");
            return resultBundle;
        }
    }
}
