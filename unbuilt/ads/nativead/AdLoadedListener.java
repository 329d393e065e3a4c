/*
 * Single-method callback that passes an h6.b_2 instance to its implementer.
 */
package ads.nativead;

public interface AdLoadedListener {
    void onAdLoaded(h6.b_2 ad);
}
