/*
 * Callback receiving a zzbiq object together with a message string.
 */
package ads.nativead;

import com.google.android.gms.internal.ads.zzbiq;

public interface MessageListener {
    void onMessage(zzbiq ad, String message);
}
