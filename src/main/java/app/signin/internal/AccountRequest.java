/*
 * Carries one account name across a binder as a Parcelable. writeToParcel writes only the name as
 * a string, and CREATOR reads one string back into a new instance, so both sides must keep this
 * single-field layout.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account that a completed sign-in names.
 */
public class AccountRequest implements Parcelable {

    public static final Creator<AccountRequest> CREATOR = new Creator<AccountRequest>() {
        @Override
        public AccountRequest createFromParcel(Parcel in) {
            // Must read exactly what writeToParcel wrote: one string.
            return new AccountRequest(in.readString());
        }

        @Override
        public AccountRequest[] newArray(int size) {
            return new AccountRequest[size];
        }
    };

    final String accountName;

    public AccountRequest(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accountName);
    }
}
