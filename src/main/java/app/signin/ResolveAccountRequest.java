/*
 * Holds a version code and a zat value, and writes them as SafeParcel fields 1 and 2, the ids that
 * ResolveAccountRequestCreator reads back.
 */
package app.signin;

import com.google.android.gms.common.internal.zat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ResolveAccountRequestCreator();
    final zat account;
    final int versionCode;

    /**
     * Package-private, so only code in this package, such as the creator, builds instances.
     */
    ResolveAccountRequest(int versionCode, zat account) {
        this.versionCode = versionCode;
        this.account = account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        zat accountRequest = account;
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // With writeNull false, a null account writes no field 2, and the creator then leaves it
        // null.
        SafeParcelWriter.writeParcelable(parcel, 2, accountRequest, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
