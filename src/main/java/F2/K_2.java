package F2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class K_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    int end = G2.b_2.q(parcel);

    int versionCode = 0;
    boolean flag = false;
    boolean secondFlag = false;
    IBinder binder = null;
    // Absent fields keep these defaults: 0, false or null.
    C2.a_2 result = null;

    while (parcel.dataPosition() < end) {
      int header = G2.b_2.k(parcel);

      switch (G2.b_2.i(header)) {
        case 1:
          versionCode = G2.b_2.m(parcel, header);
          break;
        case 2:
          // Ids must match J_2.writeToParcel: 1 version, 2 binder, 3 result, 4 and 5 flags.
          binder = G2.b_2.l(parcel, header);
          break;
        case 3:
          result = G2.b_2.c(parcel, header, C2.a_2.CREATOR);
          break;
        case 4:
          flag = G2.b_2.j(parcel, header);
          break;
        case 5:
          secondFlag = G2.b_2.j(parcel, header);
          break;
        default:
          // Unknown field ids are skipped.
          G2.b_2.p(parcel, header);
      }
    }

    // Checked against end after the loop.
    G2.b_2.h(parcel, end);
    return new J_2(versionCode, binder, result, flag, secondFlag);
  }

  @Override
  public final Object[] newArray(int size){
    return new J_2[size];
  }
}
