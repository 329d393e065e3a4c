/*
 * Kotlin no-argument function that calls closeWithReward on the held rewarded ad activity and
 * returns Unit.
 */
package lannoza;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CloseRequestHandler extends Lambda implements Function0 {
    public final AdropRewardedAdActivity activity;

    public CloseRequestHandler(AdropRewardedAdActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        activity.closeWithReward();
        return Unit.INSTANCE;
    }
}
