/*
 * Holds a version code, an account, an int value and a sign-in account, and writes them as
 * safe-parcel fields 1 to 4. I_2 reads the same ids back, so an id change must be made in both
 * classes.
 */
package F2;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class H_2 extends AbstractSafeParcelable {

  public static final Parcelable.Creator<H_2> CREATOR = new I_2();
  /**
   * Version code written as field 1; the public constructor sets it to 2.
   */
  final int e;
  private final Account f;
  private final int g;
  private final GoogleSignInAccount h;

  H_2(int versionCode, Account account, int value, GoogleSignInAccount signInAccount) {
    this.e = versionCode;
    this.f = account;
    this.g = value;
    this.h = signInAccount;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags){
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, this.e);
    // With writeNull false, a null account writes no field, and the reader then keeps its null
    // default.
    SafeParcelWriter.writeParcelable(parcel, 2, this.f, flags, false);
    SafeParcelWriter.writeInt(parcel, 3, this.g);
    SafeParcelWriter.writeParcelable(parcel, 4, this.h, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  /**
   * Builds an instance at version 2 from the three payload values.
   */
  public H_2(Account account, int value, GoogleSignInAccount signInAccount) {
    this(2, account, value, signInAccount);
  }
}
