/*
 * Kotlin one-argument function that unboxes a Boolean and forwards it as the mute state of the
 * rewarded ad activity it holds, returning Unit as a Kotlin lambda must.
 */
package lannoza;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ActivityBooleanHandler extends Lambda implements Function1 {
    public final AdropRewardedAdActivity activity;

    public ActivityBooleanHandler(AdropRewardedAdActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object v) {
        boolean muted = (Boolean) v;
        activity.setMuted(muted);
        return Unit.INSTANCE;
    }
}
