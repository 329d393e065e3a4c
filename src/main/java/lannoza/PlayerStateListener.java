/*
 * Player listener that marks the reward as earned on the rewarded ad activity and abandons its
 * audio focus once playback reaches the ended state; all other states change nothing.
 */
package lannoza;

import androidx.media3.common.Player;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

public final class PlayerStateListener implements Player.Listener {
    public final AdropRewardedAdActivity activity;

    public PlayerStateListener(AdropRewardedAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
        if (state == Player.STATE_ENDED) {
            activity.rewardEarned = true;
            activity.abandonAudioFocus();
        }
    }
}
