/*
 * Sign-in callbacks whose onResolveAccount ignores the response it receives.
 */
package app.signin;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
    @Override
    public void onResolveAccount(ResolveAccountResponse response) {
    }
}
