/*
 * Handles incoming binder transactions for the sign-in callback interface, decoding each
 * transaction's arguments from the data Parcel by code. Transaction 8 yields a
 * ResolveAccountResponse that goes to onResolveAccount, which subclasses such as
 * DefaultSignInCallbacks supply. Every handled code then gets a no-exception reply.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        // The descriptor string identifies the interface and has to equal the one the remote
        // caller uses.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3: {
                // Arguments are read in the order the caller wrote them, ConnectionResult before
                // SignInResponse; swapping the reads would decode the wrong types.
                ConnectionResult connectionResult = (ConnectionResult) zac.zaa(data, ConnectionResult.CREATOR);
                SignInResponse signInResponse = (SignInResponse) zac.zaa(data, SignInResponse.CREATOR);
                zac.zab(data);
                break;
            }
            case 4:
            case 6: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
                break;
            }
            case 7: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) zac.zaa(data, GoogleSignInAccount.CREATOR);
                zac.zab(data);
                break;
            }
            case 8: {
                ResolveAccountResponse resolveAccountResponse = (ResolveAccountResponse) zac.zaa(data, ResolveAccountResponse.CREATOR);
                zac.zab(data);
                // The callback runs only after the response has been fully read and zac.zab has
                // run.
                onResolveAccount(resolveAccountResponse);
                break;
            }
            case 9: {
                AuthorizedScopesResponse authorizedScopesResponse = (AuthorizedScopesResponse) zac.zaa(data, AuthorizedScopesResponse.CREATOR);
                zac.zab(data);
                break;
            }
            default:
                // Any other code returns false without writing a reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
