/*
 * Carries a list of scope strings and a token as a SafeParcelable, and reports a Status from
 * whether the token is present; AuthorizedScopesResponseCreator rebuilds it from the field ids
 * written here.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class AuthorizedScopesResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<AuthorizedScopesResponse> CREATOR = new AuthorizedScopesResponseCreator();
    private final String token;
    private final List scopes;

    public AuthorizedScopesResponse(List scopes, String token) {
        this.scopes = scopes;
        this.token = token;
    }

    @Override
    public final Status getStatus() {
        // A null token gives RESULT_CANCELED, including one left null because field 2 was absent
        // from the parcel.
        return (token != null) ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        List list = scopes;
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 1 and 2 must match the creator's cases; with the last argument false, a null value
        // writes no field at all.
        SafeParcelWriter.writeStringList(parcel, 1, list, false);
        SafeParcelWriter.writeString(parcel, 2, token, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
