/*
 * Callback run when an ad load finishes; it receives an AdSource error, or null on success. It
 * resets the receiver's finished flag and stops if the receiver's context is gone. Otherwise it
 * preloads a paused, controller-less video player keyed by transaction id in the shared
 * PlayerRegistry. It then checks the AdInfo against the parent ad's kind and either stores it and
 * posts VALID, or clears it and posts INVALID with the error.
 */
package lannoza;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import ad.AdInstance;

import data.AdInfo;

import error.AdSource;

import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import model.AdConfig;
import model.EventType;
import model.ValueKind;

import registry.PlayerRegistry;

public final class AdLoadAction extends Lambda implements Function1 {
    public final String txId;
    public final Context context;
    public final AdInfo txData;
    public final AdReceiver owner;
    public final String url;

    public AdLoadAction(String txId, Context context, AdInfo txData, AdReceiver owner, String url) {
        super(1);
        this.owner = owner;
        this.txData = txData;
        this.context = context;
        this.txId = txId;
        this.url = url;
    }

    @Override
    public Object invoke(Object p1) {
        AdSource adSource = (AdSource) p1;
        AdReceiver adReceiver = this.owner;
        adReceiver.isFinished = false;
        // When the context is gone, isContextAvailable also releases the transaction from
        // AdRegistry, and this method returns null without posting anything.
        if (AdReceiver.isContextAvailable(adReceiver, this.txData)) {
            // Prepare a paused player view without controls once per transaction
            WeakHashMap views = PlayerRegistry.players;
            // An existing view for this id is reused, so a repeated callback builds no second
            // player; an empty id or URL builds none.
            if (views.get(this.txId) == null && this.txId.length() > 0 && this.url.length() > 0) {
                Uri uri;
                try {
                    uri = Uri.parse(this.url);
                } catch (Exception e) {
                    // If Uri.parse throws, no player is registered, but validation below still
                    // runs.
                    uri = null;
                }
                if (uri != null) {
                    Player player = new ExoPlayer.Builder(this.context).build();
                    player.setMediaItem(MediaItem.fromUri(uri));
                    player.prepare();
                    player.setPlayWhenReady(false);
                    PlayerView playerView = new PlayerView(this.context);
                    playerView.setPlayer(player);
                    playerView.setUseController(false);
                    views.put(this.txId, playerView);
                }
            }
            AdInfo adInfo = this.txData;
            boolean txIdValid = (adInfo != null && adInfo.txId != null && adInfo.txId.length() > 0);
            boolean kindMatches = false;
            if (txIdValid) {
                // The value is compared with the ordinal of the parent's kind, which is REWARDED
                // when there is no parent, config or kind. A missing value becomes ValueKind.NULL,
                // an enum constant that never equals an Integer, so it never matches.
                Object val = adInfo.value != null ? adInfo.value : ValueKind.NULL;
                AdInstance parentAd = adReceiver.getParentAd();
                AdConfig config = parentAd != null ? parentAd.getConfig() : null;
                ValueKind parentKind = (config != null && config.kind != null)
                        ? config.kind
                        : ValueKind.REWARDED;
                kindMatches = val.equals(parentKind.ordinal());
            }
            boolean isValid = txIdValid && kindMatches;
            boolean isAdSourceNull = adSource == null;

            // A matching AdInfo that arrives together with an error still posts INVALID and leaves
            // txData null.
            if (isValid && isAdSourceNull) {
                adReceiver.txData = adInfo;
                adReceiver.postResult(EventType.VALID, null);
            } else {
                adReceiver.txData = null;
                adReceiver.postResult(EventType.INVALID, adSource);
            }
            return Unit.INSTANCE;
        }
        return null;
    }
}
