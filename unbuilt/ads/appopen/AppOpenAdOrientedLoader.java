/*
 * Runnable that captures a context, ad unit id, plain AdRequest, orientation and callback, and on
 * run passes them to zzbco and calls its zza(). It matches AppOpenAdLoader except that the
 * orientation comes from the caller instead of the fixed 3.
 */
package ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.internal.ads.zzbco;
import com.google.android.gms.internal.ads.zzbwj;

public final class AppOpenAdOrientedLoader implements Runnable {
    public final Context context;
    /**
     * Forwarded unchanged into zzbco; no check is made on its value.
     */
    public final int orientation;
    public final AdRequest request;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public final String adUnitId;

    public AppOpenAdOrientedLoader(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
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
        AdRequest request = this.request;
        AppOpenAd.AppOpenAdLoadCallback callback = this.callback;

        try {
            (new zzbco(context, adUnitId, request.zza(), orientation, callback)).zza();
        } catch (IllegalStateException e) {
            // The tag "AppOpenAd.load" is the same one AppOpenAdLoader reports with; other
            // exception types are not caught.
            zzbwj.zza(context).zzh(e, "AppOpenAd.load");
        }
    }
}
