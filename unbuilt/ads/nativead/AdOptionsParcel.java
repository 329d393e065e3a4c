/*
 * Parcelable carrying a start-muted flag plus an ad loader and a video controller received as
 * binders. The loader binder is turned into a c1_2 once in the constructor, while the video
 * controller binder is stored raw and converted on every getVideoController call. writeToParcel
 * emits field ids 1 to 3, which AdOptionsParcelCreator reads back and passes to the
 * package-private constructor.
 */
package ads.nativead;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.b1_2;
import com.google.android.gms.ads.internal.client.c1_2;
import com.google.android.gms.internal.ads.zzbjl;
import com.google.android.gms.internal.ads.zzbjm;

@Deprecated
public final class AdOptionsParcel extends o7.a_2 {
    public static final Parcelable.Creator<AdOptionsParcel> CREATOR = new AdOptionsParcelCreator();
    private final c1_2 adLoader;
    private final boolean startMuted;
    private final IBinder videoControllerBinder;

    AdOptionsParcel(boolean startMuted, IBinder adLoaderBinder, IBinder videoControllerBinder) {
        this.startMuted = startMuted;
        // A null binder leaves adLoader null instead of being passed to b1_2.zzd.
        this.adLoader = adLoaderBinder != null ? b1_2.zzd(adLoaderBinder) : null;
        this.videoControllerBinder = videoControllerBinder;
    }

    public final c1_2 getAdLoader() {
        return this.adLoader;
    }

    public final zzbjm getVideoController() {
        IBinder binder = this.videoControllerBinder;
        if (binder == null) {
            return null;
        }
        return zzbjl.zzb(binder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = o7.c_2.a(parcel);
        o7.c_2.g(parcel, 1, this.startMuted);
        IInterface loader = this.adLoader;
        // Writes the loader's binder, or null when there is no loader, so the creator can pass it
        // back into the constructor.
        o7.c_2.s(parcel, 2, loader == null ? null : loader.asBinder(), false);
        o7.c_2.s(
                parcel,
                3,
                this.videoControllerBinder,
                false);
        o7.c_2.b(parcel, start);
    }

    public final boolean isStartMuted() {
        return this.startMuted;
    }
}
