package app.zebra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputEvent;

import app.logging.Logger;

/**
 * Binds the event-injection service of the MX framework and injects key and touch events through
 * it. Calls made while it is not bound inject nothing and answer false.
 */
public final class EventInjectionConnection implements ServiceConnection {
    public static final EventInjectionConnection instance = new EventInjectionConnection();

    static final String DESCRIPTOR = "com.zebra.eventinjectionservice.IEventInjectionService";
    static final String SERVICE_PACKAGE = "com.zebra.eventinjectionservice";
    /** Transaction codes of the service; both ends must agree on them. */
    static final int TRANSACTION_injectInputEvent = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_injectInputEventOnDisplay = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setSecondaryScreenFlag = IBinder.FIRST_CALL_TRANSACTION + 2;

    private volatile IBinder remote = null;
    private boolean bound = false;

    private EventInjectionConnection() {
    }

    public synchronized void connect(Context context) {
        if (bound) {
            return;
        }
        Intent intent = new Intent(DESCRIPTOR).setPackage(SERVICE_PACKAGE);
        bound = context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        Logger.logDebug("ZebraMxFramework: EventInjectionService bind requested: " + bound);
    }

    public synchronized void disconnect(Context context) {
        if (!bound) {
            return;
        }
        context.getApplicationContext().unbindService(this);
        remote = null;
        bound = false;
    }

    public boolean injectInputEvent(InputEvent event, int scannerId) {
        return call(TRANSACTION_injectInputEvent, event, scannerId, 0);
    }

    public boolean injectInputEventOnDisplay(InputEvent event, int scannerId, int displayId) {
        return call(TRANSACTION_injectInputEventOnDisplay, event, scannerId, displayId);
    }

    public void setSecondaryScreenFlag(int flag) {
        call(TRANSACTION_setSecondaryScreenFlag, null, flag, 0);
    }

    /**
     * Writes the event (when there is one) after a presence int, then the two ints; the reply holds
     * the service's int answer, nonzero for success.
     */
    private boolean call(int code, InputEvent event, int first, int second) {
        IBinder binder = remote;
        if (binder == null) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code != TRANSACTION_setSecondaryScreenFlag) {
                data.writeInt(1);
                event.writeToParcel(data, 0);
            }
            data.writeInt(first);
            data.writeInt(second);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } catch (RemoteException e) {
            Logger.logInfo(e.getMessage());
            return false;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        remote = binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        remote = null;
    }
}
