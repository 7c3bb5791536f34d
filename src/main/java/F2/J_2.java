package F2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class J_2 extends G2.a_2 {
  public static final Parcelable.Creator<J_2> CREATOR = new K_2();
  final int e;
  final IBinder f;
  private final C2.a_2 g;
  private final boolean h;
  private final boolean i;

  J_2(int versionCode, IBinder binder, C2.a_2 result, boolean flag, boolean secondFlag) {
    this.e = versionCode;
    this.f = binder;
    this.g = result;
    this.h = flag;
    this.i = secondFlag;
  }

  public final C2.a_2 c() {
    return this.g;
  }

  /**
   * Gives null when no binder was supplied; otherwise wraps the binder.
   */
  public final i_2 e() {
    IBinder binder = this.f;
    if (binder == null) {
      return null;
    }

    return i_2.a_2.g(binder);
  }

  @Override
  public final boolean equals(Object obj){
    if(obj == null) return false;
    if(this == obj) return true;
    if(!(obj instanceof J_2)){
      return false;
    }

    J_2 other = (J_2) obj;
    return this.g.equals(other.g) && m_2.a(this.e(), other.e());
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags){
    int start = G2.c_2.a(parcel);
    G2.c_2.f(parcel, 1, this.e);
    // The binder is written as a raw IBinder under id 2.
    G2.c_2.e(parcel, 2, this.f, false);
    G2.c_2.i(parcel, 3, this.g, flags, false);
    G2.c_2.c(parcel, 4, this.h);
    G2.c_2.c(parcel, 5, this.i);
    G2.c_2.b(parcel, start);
  }

}
