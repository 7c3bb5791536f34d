/*
 * Rebuilds a SignInResponse by reading the version code, status code and Intent by field id from a
 * Parcel, up to the bound validateObjectHeader returns.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPos = SafeParcelReader.validateObjectHeader(parcel);
        Intent resolution = null;
        int versionCode = 0;
        // A missing status field leaves 0, which getStatus treats as success; a missing version
        // field leaves 0, not the 2 that the public constructor uses.
        int statusCode = 0;
        while (parcel.dataPosition() < startPos) {
            int field = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, field);
                    break;
                case 3:
                    // Decoded with Intent.CREATOR to match the writeParcelable call in
                    // SignInResponse.writeToParcel.
                    resolution = SafeParcelReader.createParcelable(parcel, field, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, startPos);
        return new SignInResponse(versionCode, statusCode, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
