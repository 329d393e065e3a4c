/*
 * Abstract content type exposing a list of AdImage objects and text.
 */
package ads.nativead;

import java.util.List;

@Deprecated
public abstract class NativeAdContent {
    public abstract List<AdImage> getImages();

    public abstract CharSequence getText();
}
