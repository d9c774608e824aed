package app.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a parcelable argument as binder stubs write it: an int flag, 0 for null, then the object.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
