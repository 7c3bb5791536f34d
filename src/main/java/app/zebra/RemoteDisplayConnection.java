package app.zebra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.logging.Logger;
import app.remote.RemoteDisplayService;

/**
 * Binds the remote-display service of the MX framework and turns remote display on while bound.
 */
public final class RemoteDisplayConnection implements ServiceConnection {
    public static final RemoteDisplayConnection instance = new RemoteDisplayConnection();

    static final String SERVICE_ACTION = "com.zebra.remotedisplayservice.IRemoteDisplayService";
    static final String SERVICE_PACKAGE = "com.zebra.remotedisplayservice";

    private volatile RemoteDisplayService service = null;
    private boolean bound = false;

    private RemoteDisplayConnection() {
    }

    public synchronized void connect(Context context) {
        if (bound) {
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        bound = context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        Logger.logDebug("ZebraMxFramework: RemoteDisplayService bind requested: " + bound);
    }

    public synchronized void disconnect(Context context) {
        if (!bound) {
            return;
        }
        RemoteDisplayService current = service;
        if (current != null) {
            try {
                current.setEnabled(false);
            } catch (RemoteException e) {
                Logger.logInfo(e.getMessage());
            }
        }
        context.getApplicationContext().unbindService(this);
        service = null;
        bound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        RemoteDisplayService connected = RemoteDisplayService.Stub.asInterface(binder);
        service = connected;
        try {
            connected.setEnabled(true);
            Logger.logDebug("ZebraMxFramework: RemoteDisplayService enabled: " + connected.isEnabled());
        } catch (RemoteException e) {
            Logger.logInfo(e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
