package app.signin;

import android.os.Parcel;

import app.binder.BaseStub;
import app.binder.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

/**
 * Binder stub for sign-in callbacks. Every known code is fully unparcelled, but only code 8
 * reaches a method.
 */
public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Each case reads its arguments in the sender's order and checks that nothing is left
        // over.
        switch (code) {
            case 3: {
                ConnectionResult connectionResult = (ConnectionResult) ParcelHelper.createParcelable(data, ConnectionResult.CREATOR);
                SignInResponse signInResponse = (SignInResponse) ParcelHelper.createParcelable(data, SignInResponse.CREATOR);
                // Code 3's results are read and then dropped.
                ParcelHelper.enforceNoDataAvail(data);
                break;
            }
            case 4:
            case 6: {
                Status status = (Status) ParcelHelper.createParcelable(data, Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                break;
            }
            case 7: {
                Status status = (Status) ParcelHelper.createParcelable(data, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) ParcelHelper.createParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                break;
            }
            case 8: {
                ResolveAccountResponse resolveAccountResponse = (ResolveAccountResponse) ParcelHelper.createParcelable(data, ResolveAccountResponse.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                // The callback runs only after the parcel has been checked as fully consumed.
                onResolveAccount(resolveAccountResponse);
                break;
            }
            case 9: {
                AuthorizedScopesResponse authorizedScopesResponse = (AuthorizedScopesResponse) ParcelHelper.createParcelable(data, AuthorizedScopesResponse.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                break;
            }
            default:
                // Unknown codes return false without writing a reply.
                return false;
        }
        // Every handled code replies with no exception, including those whose data is dropped.
        reply.writeNoException();
        return true;
    }
}
