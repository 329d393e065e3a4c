/*
 * Kotlin two-argument function that forwards a reward to the held activity's earnReward. Both
 * arguments are converted through Number, so any boxed numeric type works, while a non-numeric
 * argument throws ClassCastException.
 */
package lannoza;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ActivityIntPairHandler extends Lambda implements Function2 {
    public final AdropRewardedAdActivity activity;

    public ActivityIntPairHandler(AdropRewardedAdActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object type, Object amount) {
        int earnType = ((Number) type).intValue();
        int earnAmount = ((Number) amount).intValue();
        activity.earnReward(earnType, earnAmount);
        return Unit.INSTANCE;
    }
}
