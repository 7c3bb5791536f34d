/*
 * Rebuilds a ResolveAccountRequest by reading SafeParcel fields up to the bound
 * validateObjectHeader returns, then calling the package-private constructor.
 */
package app.signin;

import com.google.android.gms.common.internal.zat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPos = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults hold when a field is absent: version 0 and a null account.
        int versionCode = 0;
        zat account = null;
        while (parcel.dataPosition() < startPos) {
            int field = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    // Decoded with zat.CREATOR, so it must be the nested object that
                    // ResolveAccountRequest.writeToParcel wrote with writeParcelable.
                    account = SafeParcelReader.createParcelable(parcel, field, zat.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
                    break;
            }
        }
        // Fails if reading did not stop exactly at startPos.
        SafeParcelReader.ensureAtEnd(parcel, startPos);
        return new ResolveAccountRequest(versionCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountRequest[size];
    }
}
