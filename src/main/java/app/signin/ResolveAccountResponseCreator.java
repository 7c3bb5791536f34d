/*
 * Rebuilds a ResolveAccountResponse, reading the version code, a ConnectionResult and a zav value
 * by field id until the bound from validateObjectHeader is reached.
 */
package app.signin;

import com.google.android.gms.common.internal.zav;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPos = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults, version 0 and null for both objects, so either getter
        // may then return null.
        int versionCode = 0;
        ConnectionResult connectionResult = null;
        zav connectionInfo = null;
        while (parcel.dataPosition() < startPos) {
            int field = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    // Each nested object is decoded with its own CREATOR; ids 2 and 3 must match
                    // ResolveAccountResponse.writeToParcel.
                    connectionResult = SafeParcelReader.createParcelable(parcel, field, ConnectionResult.CREATOR);
                    break;
                case 3:
                    connectionInfo = SafeParcelReader.createParcelable(parcel, field, zav.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets a writer add fields without breaking this reader.
                    SafeParcelReader.skipUnknownField(parcel, field);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, startPos);
        return new ResolveAccountResponse(versionCode, connectionResult, connectionInfo);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }
}
