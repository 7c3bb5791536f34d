/*
 * Binder interface for turning a remote display feature on or off and querying its state.
 * Stub.asInterface returns the local object when the binder lives in this process and otherwise
 * wraps it in Proxy, which marshals each call into a transaction. Transaction 1 queries the state
 * and 2 sets it, and both begin with the interface descriptor token.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteDisplayService extends IInterface {

  void setEnabled(boolean status) throws RemoteException;

  boolean isEnabled() throws RemoteException;

  abstract class Stub extends Binder implements RemoteDisplayService {

    /**
     * A null binder gives null rather than a proxy.
     */
    public static RemoteDisplayService asInterface(IBinder obj){
      if(obj == null) return null;

      // A local match avoids marshalling calls through parcels within the same process.
      IInterface iin = obj.queryLocalInterface("com.zebra.remotedisplayservice.IRemoteDisplayService");

      if(iin instanceof RemoteDisplayService){
        return (RemoteDisplayService) iin;
      }

      return new Proxy(obj);
    }

    private static class Proxy implements RemoteDisplayService{

      /**
       * The binder every transaction goes through; asBinder returns it as is.
       */
      private IBinder remote;

      Proxy(IBinder remoteIn) {
        this.remote = remoteIn;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void setEnabled(boolean status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.zebra.remotedisplayservice.IRemoteDisplayService");
          // The boolean goes over the wire as an int, 1 or 0.
          data.writeInt( (status ? 1 : 0) );
          this.remote.transact(2, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply.
          reply.readException();
        } finally {
          // Both parcels return to the pool even when the transaction or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.zebra.remotedisplayservice.IRemoteDisplayService");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // Any nonzero int in the reply counts as enabled.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
