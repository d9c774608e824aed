package app.signin.internal;

import android.os.IInterface;

/**
 * The sign-in service's answers to the app.
 */
public interface SignInCallbacks extends IInterface {
    void onSignInComplete(AccountRequest request);
}
