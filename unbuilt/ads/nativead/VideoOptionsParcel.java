/*
 * Parcelable holding a start-muted flag and a raw video controller binder, written as field ids 1
 * and 2 and read back by VideoOptionsParcelCreator.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbjl;
import com.google.android.gms.internal.ads.zzbjm;

public final class VideoOptionsParcel extends o7.a_2 {
    public static final Parcelable.Creator<VideoOptionsParcel> CREATOR =
            new VideoOptionsParcelCreator();
    private final IBinder binder;
    private final boolean startMuted;

    VideoOptionsParcel(boolean startMuted, IBinder binder) {
        this.startMuted = startMuted;
        this.binder = binder;
    }

    public boolean isStartMuted() {
        return this.startMuted;
    }

    /**
     * Converts the stored binder through zzbjl.zzb on every call; a null binder gives null.
     */
    public final zzbjm getVideoController() {
        IBinder currentBinder = this.binder;
        if (currentBinder == null) {
            return null;
        }
        return zzbjl.zzb(currentBinder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = o7.c_2.a(parcel);
        // Reads the flag through isStartMuted rather than the field; both give the same value
        // here.
        o7.c_2.g(parcel, 1, isStartMuted());
        o7.c_2.s(parcel, 2, this.binder, false);
        o7.c_2.b(parcel, start);
    }
}
