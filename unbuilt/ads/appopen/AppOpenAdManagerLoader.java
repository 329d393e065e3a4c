/*
 * Runnable that captures a context, ad unit id, AdManagerAdRequest, orientation and load callback
 * for a later app-open load. Unlike AppOpenAdLoader, it passes the caller's orientation into zzbco
 * together with request.zza(), then calls zza() on it. Nothing is loaded until some executor or
 * thread calls run.
 */
package ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.internal.ads.zzbco;
import com.google.android.gms.internal.ads.zzbwj;

public final class AppOpenAdManagerLoader implements Runnable {
    public final Context context;
    /**
     * Passed to zzbco unchanged; the constructor does no range check on it.
     */
    public final int orientation;
    public final AdManagerAdRequest request;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public final String adUnitId;

    public AppOpenAdManagerLoader(Context context, String adUnitId, AdManagerAdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        int orientation = this.orientation;
        String adUnitId = this.adUnitId;
        AdManagerAdRequest request = this.request;
        AppOpenAd.AppOpenAdLoadCallback callback = this.callback;

        try {
            (new zzbco(context, adUnitId, request.zza(), orientation, callback)).zza();
        } catch (IllegalStateException e) {
            // Only IllegalStateException is handled, reported to zzbwj.zza(context).zzh under the
            // tag "AppOpenAdManager.load"; other exceptions escape run.
            zzbwj.zza(context).zzh(e, "AppOpenAdManager.load");
        }

    }
}
