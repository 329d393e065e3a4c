/*
 * Rebuilds an AdOptionsParcel from a Parcel by reading headers until the data position reaches the
 * end value from o7.b_2.M, dispatching on each header's field id.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AdOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new AdOptionsParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = o7.b_2.M(parcel);
        IBinder adLoaderBinder = null;
        // Defaults stand when a field is absent: a parcel carrying only id 1 yields null loader
        // and video controller binders.
        boolean startMuted = false;
        IBinder videoControllerBinder = null;
        while (parcel.dataPosition() < end) {
            int header = o7.b_2.D(parcel);
            int fieldId = o7.b_2.w(header);
            if (fieldId == 1) {
                startMuted = o7.b_2.x(parcel, header);
            } else if (fieldId == 2) {
                adLoaderBinder = o7.b_2.E(parcel, header);
            } else if (fieldId != 3) {
                // Ids other than 1, 2 and 3 go to o7.b_2.L and set no field.
                o7.b_2.L(parcel, header);
            } else {
                videoControllerBinder = o7.b_2.E(parcel, header);
            }
        }
        o7.b_2.v(parcel, end);
        return new AdOptionsParcel(startMuted, adLoaderBinder, videoControllerBinder);
    }
}
