/*
 * Deprecated single-method callback that receives a LoadedNativeAd instance.
 */
package ads.nativead;

@Deprecated
public interface NativeAdLoadedListener {
    void onNativeAdLoaded(LoadedNativeAd nativeAd);
}
