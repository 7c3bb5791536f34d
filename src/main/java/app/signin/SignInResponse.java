/*
 * Holds a version code, an integer status code and an optional Intent, and reports success only
 * for status 0. It writes the three values as SafeParcel fields 1 to 3 for SignInResponseCreator
 * to read back.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    private int statusCode;
    private Intent resolution;
    final int versionCode;

    public SignInResponse() {
        // The default is version 2, status 0 (so getStatus gives RESULT_SUCCESS) and no Intent.
        this(2, 0, null);
    }

    @Override
    public final Status getStatus() {
        // Any non-zero code, positive or negative, maps to RESULT_CANCELED.
        if (statusCode == 0) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int version = versionCode;
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        // A null Intent writes no field 3, and the creator reads it back as null.
        SafeParcelWriter.writeParcelable(parcel, 3, resolution, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
        return;
    }

    SignInResponse(int version, int statusCode, Intent resolution) {
        super();
        versionCode = version;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }
}
