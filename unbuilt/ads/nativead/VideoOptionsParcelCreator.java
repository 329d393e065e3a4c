/*
 * Rebuilds a VideoOptionsParcel by reading field headers until the parcel's data position reaches
 * the end value from o7.b_2.M.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class VideoOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int
            size) {
        return new VideoOptionsParcel[size];
    }

    @Override
    public final Object createFromParcel(
            Parcel parcel) {
        int end = o7.b_2.M(parcel);
        IBinder binder = null;
        // Absent fields keep these defaults, so a parcel with only field 1 yields a null binder.
        boolean startMuted = false;
        while (parcel.dataPosition() < end) {
            int header = o7.b_2.D(parcel);
            int fieldId = o7.b_2.w(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    // Any id besides 1 and 2 goes to o7.b_2.L and changes neither value.
                    o7.b_2.L(parcel, header);
                } else {
                    binder = o7.b_2.E(parcel, header);
                }
            } else {
                startMuted = o7.b_2.x(parcel, header);
            }
        }
        o7.b_2.v(parcel, end);
        return new VideoOptionsParcel(startMuted, binder);
    }
}
