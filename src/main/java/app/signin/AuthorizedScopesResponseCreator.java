/*
 * Rebuilds an AuthorizedScopesResponse from a Parcel by walking its SafeParcel fields up to the
 * bound that validateObjectHeader returns, then passing what it found to the constructor.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AuthorizedScopesResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int startPos = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList<String> scopes = null;
        String token = null;
        // Fields may come in any order; an id seen twice keeps its last value, and an absent one
        // stays null.
        while (parcel.dataPosition() < startPos) {
            int field = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    scopes = SafeParcelReader.createStringList(parcel, field);
                    break;
                case 2:
                    token = SafeParcelReader.createString(parcel, field);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so a writer that adds fields
                    // still parses.
                    SafeParcelReader.skipUnknownField(parcel, field);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, startPos);
        return new AuthorizedScopesResponse(scopes, token);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthorizedScopesResponse[size];
    }
}
