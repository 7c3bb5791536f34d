/*
 * Rebuilds a J_2 from the safe-parcel fields its writeToParcel emits: version, binder, connection
 * result and two booleans. The loop reads tagged fields until the object's end, keeps defaults for
 * absent ones and skips unknown ids.
 */
package F2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class K_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    int end = SafeParcelReader.validateObjectHeader(parcel);

    int versionCode = 0;
    boolean flag = false;
    boolean secondFlag = false;
    IBinder binder = null;
    ConnectionResult result = null;

    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);

      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          // Reads the binder from the stream; a missing field 2 leaves it null, and J_2.e then
          // returns null.
          binder = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          // The nested ConnectionResult is rebuilt with its own creator from the span its header
          // gives.
          result = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
          break;
        case 4:
          flag = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 5:
          secondFlag = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Throws if parsing did not end exactly at the object's end position.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new J_2(versionCode, binder, result, flag, secondFlag);
  }

  @Override
  public final Object[] newArray(int size){
    return new J_2[size];
  }
}
