/*
 * Timer task that, on each tick, passes work to the AppContainer executor. That work pushes the
 * video's remaining seconds into the ad page through updateRemainingTime and cancels the
 * activity's progress timer once the count reaches zero.
 */
package lannoza;

import android.webkit.WebView;

import androidx.media3.common.Player;

import di.AppContainer;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import java.util.Timer;
import java.util.TimerTask;

import registry.AdRegistry;

public final class PlayerTimerTask extends TimerTask {
    public final Player player;
    public final AdropRewardedAdActivity activity;

    public PlayerTimerTask(Player player, AdropRewardedAdActivity activity) {
        this.player = player;
        this.activity = activity;
    }

    @Override
    public void run() {
        AppContainer.getInstance().executor().execute(() -> pushRemainingTime(player, activity));
    }

    public static void pushRemainingTime(Player player, AdropRewardedAdActivity activity) {
        // Rounds up: a 30000 ms duration at 12500 ms position gives 17.5, reported as 18. A
        // negative result is not sent.
        int remainingTime = (int) Math.ceil((double) (player.getDuration() - player.getCurrentPosition()) / 1000);
        if (remainingTime < 0) return;

        WebView webView = AdRegistry.get(activity.txId);
        if (webView != null) {
            String script = "updateRemainingTime(" + remainingTime + ")";
            webView.evaluateJavascript(script, PlayerTimerTask::onScriptEvaluated);
        }
        // The zero count is sent to the page before the timer is cancelled.
        if (remainingTime == 0) {
            Timer timer = activity.progressTimer;
            if (timer != null) timer.cancel();
        }
    }

    public static void onScriptEvaluated(String result) {
        // Ignore result
    }
}
