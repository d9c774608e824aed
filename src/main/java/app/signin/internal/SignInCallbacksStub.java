/*
 * Binder stub that decodes incoming sign-in callback transactions by code, turning the account
 * request carried by code 8 into an onSignInComplete call.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() { attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks"); }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The base stub gets first chance at each code; when it handles one, the switch below is
        // skipped.
        if(dispatchTransaction(code, data, reply, flags)) { return true; }
        switch(code) {
            case 3:
                // Codes 3, 4, 6 and 7 only read their parcelable arguments from data, in the order
                // they were written, and call no callback.
                ParcelUtils.createParcelable(data, com.google.android.gms.common.ConnectionResult.CREATOR);
                ParcelUtils.createParcelable(data, AuthResult.CREATOR);
                break;
            case 4:
                ParcelUtils.createParcelable(data, Status.CREATOR);
                break;
            case 6:
                ParcelUtils.createParcelable(data, Status.CREATOR);
                break;
            case 7:
                ParcelUtils.createParcelable(data, Status.CREATOR);
                ParcelUtils.createParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onSignInComplete(ParcelUtils.createParcelable(data, AccountRequest.CREATOR));
                break;
            default:
                // Unknown codes return false so the Binder framework treats the transaction as
                // unhandled.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
