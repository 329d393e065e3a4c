/*
 * Kotlin one-argument function that hands a URL string to the held rewarded ad activity's openUrl.
 */
package lannoza;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityStringHandler extends Lambda implements Function1 {
    public final AdropRewardedAdActivity activity;

    public ActivityStringHandler(AdropRewardedAdActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object v) {
        String it = (String) v;
        // A null argument is rejected with Kotlin's parameter-null exception before the activity
        // sees it; a non-String argument already fails at the cast.
        Intrinsics.checkNotNullParameter(it, "v");
        activity.openUrl(it);
        return Unit.INSTANCE;
    }
}
