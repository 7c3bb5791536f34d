/*
 * Rebuilds a MethodInvocation from a safe-parcel stream by reading tagged fields until the
 * object's end position, then passing all nine values to its constructor. Fields may arrive in any
 * order; absent ones keep their defaults.
 */
package F2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class G_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    // Reads the object header and returns the absolute position where this object's data ends,
    // which bounds the loop below.
    int end = SafeParcelReader.validateObjectHeader(parcel);

    int field1 = 0;
    int field2 = 0;
    int field3 = 0;
    long field4 = 0L;
    long field5 = 0L;
    String field6 = null;
    String field7 = null;
    int field8 = 0;
    // Field 9 defaults to -1 rather than 0, so an omitted field 9 yields -1 in the result.
    int field9 = -1;

    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);

      // Each header carries a field id and size; the id picks which local receives the value.
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readLong(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.readLong(parcel, header);
          break;
        case 6:
          field6 = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          field7 = SafeParcelReader.createString(parcel, header);
          break;
        case 8:
          field8 = SafeParcelReader.readInt(parcel, header);
          break;
        case 9:
          field9 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their declared size, so streams with extra fields still
          // parse.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Fails if reading did not stop exactly at the end position, catching a stream whose field
    // sizes overran the object.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new MethodInvocation(field1, field2, field3, field4, field5, field6, field7, field8, field9);
  }

  @Override
  public final Object[] newArray(int size){
    return new MethodInvocation[size];
  }

}
