package com.symbol.mxmf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MX framework of Zebra devices, a device service this host lacks: its
 * ready broadcast, its remote-display service (a switch) and its event-injection service (it
 * takes every key or touch event and keeps it, as the device's input would).
 */
public final class MxFramework {
    public static final String ACTION_READY = "com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY";

    private MxFramework() {
    }

    /** What the framework sends once its services can be bound. */
    public static void announceReady(Context context) {
        context.sendBroadcast(new Intent(ACTION_READY).setPackage(context.getPackageName()));
    }

    public static class RemoteDisplay extends Binder {
        private static final String DESCRIPTOR = "com.zebra.remotedisplayservice.IRemoteDisplayService";
        private volatile boolean enabled = false;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(enabled ? 1 : 0);
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                enabled = data.readInt() != 0;
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public static class EventInjection extends Binder {
        private static final String DESCRIPTOR = "com.zebra.eventinjectionservice.IEventInjectionService";
        public final List<InputEvent> injected = new ArrayList<>();
        public volatile int secondaryScreenFlag = 0;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean done = true;
            if (code == FIRST_CALL_TRANSACTION + 2) {
                secondaryScreenFlag = data.readInt();
            } else {
                InputEvent event = data.readInt() != 0 ? InputEvent.CREATOR.createFromParcel(data) : null;
                done = event != null;
                if (done) {
                    synchronized (injected) {
                        injected.add(event);
                    }
                }
            }
            reply.writeNoException();
            reply.writeInt(done ? 1 : 0);
            return true;
        }
    }
}
