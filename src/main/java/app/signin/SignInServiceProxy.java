/*
 * Proxy for the sign-in service: signIn writes a ResolveAccountRequest and then the callbacks into
 * a Parcel from zaa(). It passes the Parcel with code 12 to the inherited zac method, under the
 * service descriptor given to the superclass.
 */
package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class SignInServiceProxy extends zaa implements IInterface {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(ResolveAccountRequest accountRequest, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        zac.zac(data, accountRequest);
        zac.zad(data, callbacks);
        zac(12, data);
    }
}
