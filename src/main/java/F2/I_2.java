package F2;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class I_2 implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel){
    int end = G2.b_2.q(parcel);

    Account account = null;
    int versionCode = 0;
    int value = 0;
    // Absent fields stay null or 0.
    GoogleSignInAccount signInAccount = null;

    while (parcel.dataPosition() < end) {
      int header = G2.b_2.k(parcel);

      switch (G2.b_2.i(header)) {
        case 1:
          versionCode = G2.b_2.m(parcel, header);
          break;
        case 2:
          // Field ids must match H_2.writeToParcel: 1 version, 2 account, 3 value, 4 sign-in
          // account.
          account = G2.b_2.c(parcel, header, Account.CREATOR);
          break;
        case 3:
          value = G2.b_2.m(parcel, header);
          break;
        case 4:
          signInAccount = G2.b_2.c(parcel, header, GoogleSignInAccount.CREATOR);
          break;
        default:
          // Unknown field ids are skipped, not rejected.
          G2.b_2.p(parcel, header);
      }
    }

    // Checked against end after all fields are read.
    G2.b_2.h(parcel, end);
    return new H_2(versionCode, account, value, signInAccount);
  }

  @Override
  public final Object[] newArray(int size){
    return new H_2[size];
  }

}
