package F2;

import android.os.Parcel;
import android.os.Parcelable;

public final class G_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    // Reads tagged fields up to end; fields can arrive in any order.
    int end = G2.b_2.q(parcel);

    int field1 = 0;
    int field2 = 0;
    int field3 = 0;
    long field4 = 0L;
    long field5 = 0L;
    String field6 = null;
    String field7 = null;
    int field8 = 0;
    // Field 9 defaults to -1 when absent; the other ints and longs default to 0 and the strings to
    // null.
    int field9 = -1;

    while (parcel.dataPosition() < end) {
      int header = G2.b_2.k(parcel);

      switch (G2.b_2.i(header)) {
        case 1:
          field1 = G2.b_2.m(parcel, header);
          break;
        case 2:
          field2 = G2.b_2.m(parcel, header);
          break;
        case 3:
          field3 = G2.b_2.m(parcel, header);
          break;
        case 4:
          field4 = G2.b_2.n(parcel, header);
          break;
        case 5:
          field5 = G2.b_2.n(parcel, header);
          break;
        case 6:
          field6 = G2.b_2.d(parcel, header);
          break;
        case 7:
          field7 = G2.b_2.d(parcel, header);
          break;
        case 8:
          field8 = G2.b_2.m(parcel, header);
          break;
        case 9:
          field9 = G2.b_2.m(parcel, header);
          break;
        default:
          // Unknown field ids are skipped, so data from a newer writer still parses.
          G2.b_2.p(parcel, header);
      }
    }

    // Checked against end once the loop has finished.
    G2.b_2.h(parcel, end);
    // Arguments go in field-id order 1 to 9.
    return new l_2(field1, field2, field3, field4, field5, field6, field7, field8, field9);
  }

  @Override
  public final Object[] newArray(int size){
    return new l_2[size];
  }

}
