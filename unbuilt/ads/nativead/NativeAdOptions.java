/*
 * Immutable set of native ad request options that can only be created through the nested Builder,
 * whose setters each store one value and return the builder for chaining. build passes the builder
 * to the private constructor, which copies all seven values, so changing the builder afterwards
 * leaves an instance that is already built unchanged; the video options object is shared by
 * reference. No setter checks its argument, so any int reaches the getters as given.
 */
package ads.nativead;

import com.google.android.gms.ads.d0_2;

@Deprecated
public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final int imageAspectRatio;
    private final boolean returnUrlsForImageAssets;
    private final boolean requestMultipleImages;
    private final d0_2 videoOptions;
    private final int mediaAspectRatio;
    private final boolean startMuted;

    private NativeAdOptions(Builder builder) {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.adChoicesPlacement = builder.adChoicesPlacement;
        this.imageAspectRatio = builder.imageAspectRatio;
        this.requestMultipleImages = builder.requestMultipleImages;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        this.videoOptions = builder.videoOptions;
        this.startMuted = builder.startMuted;
    }

    public int getMediaAspectRatio() {
        return this.mediaAspectRatio;
    }

    @Deprecated
    public int getAdChoicesPlacement() {
        return this.adChoicesPlacement;
    }

    public int getImageAspectRatio() {
        return this.imageAspectRatio;
    }

    public d0_2 getVideoOptions() {
        return this.videoOptions;
    }

    public boolean isRequestMultipleImages() {
        return this.requestMultipleImages;
    }

    public boolean isReturnUrlsForImageAssets() {
        return this.returnUrlsForImageAssets;
    }

    public final boolean isStartMuted() {
        return this.startMuted;
    }

    public static final class Builder {
        /**
         * Stays null unless setVideoOptions is called, and getVideoOptions then returns null.
         */
        private d0_2 videoOptions;
        private boolean returnUrlsForImageAssets = false;
        /**
         * Defaults differ per field: ad choices placement -1, image aspect ratio 0, media aspect
         * ratio 1, and every boolean false.
         */
        private int adChoicesPlacement = -1;
        private int imageAspectRatio = 0;
        private boolean requestMultipleImages = false;
        private int mediaAspectRatio = 1;
        private boolean startMuted = false;

        /**
         * Each call makes a new instance, so one builder can produce several option sets; for
         * example build, setStartMuted(true), build gives one unmuted and one muted instance.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        @Deprecated
        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setImageAspectRatio(int imageAspectRatio) {
            this.imageAspectRatio = imageAspectRatio;
            return this;
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        public Builder setVideoOptions(d0_2 videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
