package F2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public abstract class N_2 extends P2.b_2 implements j_2 {

  public N_2() {
    // This descriptor must match the one the caller writes as its interface token.
    super("com.google.android.gms.common.internal.IGmsCallbacks");
  }

  @Override
  protected final boolean f(int code, Parcel data, Parcel reply, int flags) {
    // Codes 1, 2 and 3 each read an int and a parcelable, and codes 1 and 3 also a binder. Any
    // other code returns false so the base class handles it.
    if (code != 1) {
      if (code != 2) {
        if (code != 3) {
          return false;
        }
        int readInt = data.readInt();
        IBinder binder = data.readStrongBinder();
        Z_2 payload = (Z_2) P2.c_2.a(data, Z_2.CREATOR);
        P2.c_2.b(data);
        D(readInt, binder, payload);
      } else {
        int readInt = data.readInt();
        Bundle bundle = (Bundle) P2.c_2.a(data, Bundle.CREATOR);
        P2.c_2.b(data);
        R(readInt, bundle);
      }
    } else {
      int readInt = data.readInt();
      IBinder binder = data.readStrongBinder();
      Bundle bundle = (Bundle) P2.c_2.a(data, Bundle.CREATOR);
      P2.c_2.b(data);
      n0(readInt, binder, bundle);
    }

    // The no-exception marker is written only after one of the three codes has been handled.
    reply.writeNoException();
    return true;
  }
}
