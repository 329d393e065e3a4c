/*
 * Runnable that captures a context, ad unit id, AdRequest and load callback, then performs the
 * app-open load when run. run builds a zzbco from these with request.zza() and the fixed value 3,
 * then calls its zza(). The oriented loaders pass their orientation at that position instead.
 */
package ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.internal.ads.zzbco;
import com.google.android.gms.internal.ads.zzbwj;

public final class AppOpenAdLoader implements Runnable {
    /**
     * Fields are public, final and set once in the constructor; run reads them into locals.
     */
    public final Context context;
    public final AdRequest request;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public final String adUnitId;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest request = this.request;
        AppOpenAd.AppOpenAdLoadCallback callback = this.callback;

        try {
            (new zzbco(context, adUnitId, request.zza(), 3, callback)).zza();
        }
        catch (IllegalStateException e) {
            // An IllegalStateException is passed to zzbwj.zza(context).zzh with the tag
            // "AppOpenAd.load" instead of leaving run; any other exception still propagates.
            zzbwj.zza(context).zzh(e, "AppOpenAd.load");
        }
    }
}
