/*
 * Holds a connection outcome: a version code, an optional binder for an account accessor, a
 * ConnectionResult and two flags, written as safe-parcel fields 1 to 5 and read back by K_2. e
 * turns the raw binder into an IAccountAccessor on demand, and equality uses the connection result
 * and that accessor.
 */
package F2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class J_2 extends AbstractSafeParcelable {
  public static final Parcelable.Creator<J_2> CREATOR = new K_2();
  final int e;
  /**
   * Raw binder from the remote side; stays null when field 2 was absent from the parcel.
   */
  final IBinder f;
  private final ConnectionResult g;
  private final boolean h;
  private final boolean i;

  J_2(int versionCode, IBinder binder, ConnectionResult result, boolean flag, boolean secondFlag) {
    this.e = versionCode;
    this.f = binder;
    this.g = result;
    this.h = flag;
    this.i = secondFlag;
  }

  public final ConnectionResult c() {
    return this.g;
  }

  /**
   * Wraps the binder each time it is called; a null binder gives null instead of a proxy.
   */
  public final IAccountAccessor e() {
    IBinder binder = this.f;
    if (binder == null) {
      return null;
    }

    return IAccountAccessor.Stub.asInterface(binder);
  }

  @Override
  public final boolean equals(Object obj){
    if(obj == null) return false;
    if(this == obj) return true;
    if(!(obj instanceof J_2)){
      return false;
    }

    J_2 other = (J_2) obj;
    // The version code and both flags do not take part in equality; Objects.equal accepts two null
    // accessors as equal.
    return this.g.equals(other.g) && Objects.equal(this.e(), other.e());
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags){
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, this.e);
    // With writeNull false, a null binder writes no field 2, so the reader leaves it null.
    SafeParcelWriter.writeIBinder(parcel, 2, this.f, false);
    SafeParcelWriter.writeParcelable(parcel, 3, this.g, flags, false);
    SafeParcelWriter.writeBoolean(parcel, 4, this.h);
    SafeParcelWriter.writeBoolean(parcel, 5, this.i);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

}
