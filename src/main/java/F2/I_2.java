/*
 * Reads the safe-parcel form written by H_2 back into an H_2, matching field ids 1 to 4 to the
 * version code, account, int value and sign-in account. Fields may appear in any order, missing
 * ones stay null or 0, and unknown ids are skipped.
 */
package F2;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class I_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    int end = SafeParcelReader.validateObjectHeader(parcel);

    Account account = null;
    int versionCode = 0;
    int value = 0;
    GoogleSignInAccount signInAccount = null;

    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);

      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          // The nested Account is rebuilt with its own platform creator from the bytes this
          // field's header spans.
          account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
          break;
        case 3:
          value = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          // A null sign-in account is written as no field at all, so this case is simply absent
          // and the variable stays null.
          signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Throws if the read position is not exactly at the object's end, rejecting data that does not
    // match the declared length.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new H_2(versionCode, account, value, signInAccount);
  }

  @Override
  public final Object[] newArray(int size){
    return new H_2[size];
  }

}
