package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BaseProxy;
import app.binder.ParcelHelper;

/**
 * Client proxy for the sign-in service interface.
 */
public final class SignInServiceProxy extends BaseProxy implements IInterface {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(ResolveAccountRequest accountRequest, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, accountRequest);
        ParcelHelper.writeStrongInterface(data, callbacks);
        // Transaction code 12 carries the request first and the callbacks second, and the
        // receiving side must read them in that order.
        sendTransaction(12, data);
    }
}
