/*
 * Dispatches incoming binder calls for the IGmsCallbacks descriptor to the interface's methods by
 * transaction code. Code 1 reads an int, a binder and a bundle for onPostInitComplete; code 2 an
 * int and a bundle for zzb; code 3 an int, a binder and a zzk payload for zzc. Any other code
 * returns false without reading, and a handled call writes a no-exception reply.
 */
package F2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.zzk;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

public abstract class N_2 extends zzb implements IGmsCallbacks {

  public N_2() {
    super("com.google.android.gms.common.internal.IGmsCallbacks");
  }

  @Override
  protected final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code != 1) {
      if (code != 2) {
        if (code != 3) {
          return false;
        }
        // Values are read in the order the caller wrote them; reordering these reads would
        // misparse the parcel.
        int readInt = data.readInt();
        IBinder binder = data.readStrongBinder();
        zzk payload = (zzk) zzc.zza(data, zzk.CREATOR);
        zzc.zzb(data);
        zzc(readInt, binder, payload);
      } else {
        int readInt = data.readInt();
        Bundle bundle = (Bundle) zzc.zza(data, Bundle.CREATOR);
        zzc.zzb(data);
        zzb(readInt, bundle);
      }
    } else {
      int readInt = data.readInt();
      IBinder binder = data.readStrongBinder();
      Bundle bundle = (Bundle) zzc.zza(data, Bundle.CREATOR);
      zzc.zzb(data);
      onPostInitComplete(readInt, binder, bundle);
    }

    // Marks the reply as successful before returning true; this runs only for codes 1, 2 and 3.
    reply.writeNoException();
    return true;
  }
}
