/*
 * Single-method callback that receives one zzbiq result object.
 */
package ads.nativead;

import com.google.android.gms.internal.ads.zzbiq;

public interface ResultListener {
    void onResult(zzbiq result);
}
