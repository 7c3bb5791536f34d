/*
 * Bundles a version code, a ConnectionResult and a zav value, exposes the last two through
 * getters, and writes all three as SafeParcel fields 1 to 3 for ResolveAccountResponseCreator.
 * SignInCallbacksStub decodes it for transaction 8 and passes it to onResolveAccount.
 */
package app.signin;

import com.google.android.gms.common.internal.zav;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    final int versionCode;
    private final ConnectionResult connectionResult;
    private final zav accountInfo;

    /**
     * Package-private; code in this package, such as ResolveAccountResponseCreator, creates
     * instances.
     */
    ResolveAccountResponse(int versionCode, ConnectionResult connectionResult, zav accountInfo) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.accountInfo = accountInfo;
    }

    public final ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    public final zav getAccountInfo() {
        return accountInfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // A null parcelable writes no field, so after a round trip the matching getter returns
        // null.
        SafeParcelWriter.writeParcelable(parcel, 2, connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, accountInfo, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
