/*
 * Carries one call, notifyChannel, over Binder. Proxy is the sending side: it writes an interface
 * token, the package name, id, tag and an optional Notification, then issues a one-way transaction
 * with code 1. Stub is the receiving side: onTransact checks the token, reads the same fields in
 * the same order and passes them to the subclass's notifyChannel. asInterface returns a local Stub
 * directly when the binder lives in this process and wraps any other binder in a Proxy.
 */
package notification.sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * Token that both sides must agree on; Stub also registers itself under it so asInterface can
     * find a local instance.
     */
    public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void notifyChannel(String packageName, int id, String tag, Notification notification) throws RemoteException;

    public abstract static class Stub extends Binder implements NotificationSideChannel {
        public Stub() {
            // Lets queryLocalInterface on this binder return this object, so asInterface skips the
            // Proxy inside the same process.
            attachInterface(this, NotificationSideChannel.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the fields in the order Proxy writes them and runs notifyChannel.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the only call; any other code goes to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose token is not DESCRIPTOR before any field is read.
            data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
            // Arguments are evaluated left to right, which matches Proxy's write order; the int
            // before the Notification is ParcelHelper's marker, and a 0 there yields null.
            notifyChannel(data.readString(), data.readInt(), data.readString(),
                    data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
            return true;
        }

        public static NotificationSideChannel asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof NotificationSideChannel)) {
                return (NotificationSideChannel) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements NotificationSideChannel {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notifyChannel(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    ParcelHelper.writeParcelable(data, notification, 0);
                    // one-way transaction, no reply parcel
                    this.remote.transact(1, data, null, 1);
                } finally {
                    // Sits in finally so the parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }

    /**
     * Used only by Proxy. Stub.onTransact checks the marker before it reads a Notification.
     */
    class ParcelHelper {
        // writes a presence marker (0 or 1) before the parcelable itself
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            // A null value costs only the 0 marker; nothing else is written for it.
            if (value == null) {
                parcel.writeInt(0);
                return;
            }
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }
}
