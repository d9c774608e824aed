/*
 * Carries one int status code across a binder as a Parcelable; writeToParcel writes just that int
 * and CREATOR reads one int back, so the two must change together.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome code of a sign-in step.
 */
public class AuthResult implements Parcelable {

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in.readInt());
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    final int statusCode;

    public AuthResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
    }
}
