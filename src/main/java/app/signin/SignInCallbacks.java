/*
 * Binder interface with one callback that receives a resolved account response.
 */
package app.signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onResolveAccount(ResolveAccountResponse response);
}
