/*
 * Binder interface with one call, which sends a sign-in request together with the callbacks that
 * receive its outcome.
 */
package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface SignInService extends IInterface {
    void signIn(SignInRequest request, SignInCallbacks callbacks) throws RemoteException;
}
