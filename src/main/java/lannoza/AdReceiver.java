/*
 * Carries events from a rewarded ad's full-screen activity back to the ad object that started it.
 * The receiver travels in the launch Intent, and the activity reports result code 1003 with an
 * action number in the Bundle. onReceiveResult maps each action to tracking work and a postResult
 * event. postResult runs listener callbacks on the AppContainer executor and looks up the parent
 * ad and listener through weak references each time, so events for a collected ad are dropped.
 * txData, set by the load callback, supplies the transaction id that click and impression handling
 * need.
 */
package lannoza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import ad.AdInstance;
import ad.AdListener;

import data.AdInfo;

import di.AppContainer;

import error.AdSource;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import model.EventType;

import app.dalvorix.AdPageTracker;

import app.support.ScreenNames;
import util.UrlOpener;

import registry.AdRegistry;

public final class AdReceiver extends ResultReceiver {
    public final WeakReference<Context> contextRef;
    public final String unitId;
    public final WeakReference<AdInstance> parentRef;
    /**
     * Null until a load is accepted and cleared when a load is rejected; while null, click and
     * impression actions return early.
     */
    public AdInfo txData;
    /**
     * When true, a click still opens its URL but skips click tracking and the AD_CLICK event.
     */
    public boolean isClickDisabled;
    /**
     * Invoked directly from onReceiveResult with the reward type and amount of action 3005, not
     * through the executor.
     */
    public Function2<Integer, Integer, Unit> rewardListener;
    public boolean isReady;
    public boolean isFinished;

    public AdReceiver(WeakReference<Context> contextRef,
                      String unitId,
                      WeakReference<AdInstance> parentRef) {
        // Results are delivered through a Handler on the main looper, so onReceiveResult runs on
        // the main thread.
        super(new Handler(Looper.getMainLooper()));
        Intrinsics.checkNotNullParameter(contextRef, "contextRef");
        Intrinsics.checkNotNullParameter(unitId, "unitId");
        Intrinsics.checkNotNullParameter(parentRef, "parentRef");
        this.contextRef = contextRef;
        this.unitId = unitId;
        this.parentRef = parentRef;
    }
    public AdInstance getParentAd() { return parentRef.get(); }
    public AdListener getListener() {
        AdInstance p = getParentAd();
        return p != null ? p.getListener() : null;
    }

    /**
     * Each case fetches the parent and listener again when it runs. A missing error is replaced
     * with no-fill for INVALID and with the internal error for OPEN_INVALID.
     */
    public void postResult(final EventType code, final AdSource adSource) {
        AppContainer.getInstance().executor().execute(() -> {
            switch (code) {
                case VALID -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onLoaded(parentAd);
                    }
                }
                case INVALID -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onNoFill(parentAd, adSource != null ? adSource : AdSource.ERROR_CODE_AD_NO_FILL);
                    }
                }
                case OPEN_INVALID -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onError(parentAd, adSource != null ? adSource : AdSource.ERROR_CODE_INTERNAL);
                    }
                }
                case OPEN -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onOpened(parentAd);
                    }
                }
                case AD_CLICK -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onClicked(parentAd);
                    }
                }
                case CLOSE -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onClosed(parentAd);
                    }
                }
                case AD_IMPR -> {
                    AdInstance parentAd = getParentAd();
                    if (parentAd != null) {
                        AdListener l = getListener();
                        if (l != null) l.onImpression(parentAd);
                    }
                }
            }
        });
    }
    /**
     * Returns false when the weakly held context was collected, and then releases the
     * transaction's registry entry, using an empty id if none is known.
     */
    public static boolean isContextAvailable(AdReceiver self, AdInfo adInfo) {
        Context context = self.contextRef.get();
        if (context == null) {
            AdRegistry.release(adInfo != null && adInfo.txId != null ? adInfo.txId : "");
            return false;
        }
        return true;
    }
    /**
     * txData should be set first, or the web data and transaction id extras are null. The receiver
     * itself is put in the Intent so the activity can send results back.
     */
    public void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, AdropRewardedAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("rewarded_result_receiver", this);
        intent.putExtra("rewarded_web_data", this.txData != null ? this.txData.webData : null);
        intent.putExtra("rewarded_unit_id", this.unitId);
        intent.putExtra("rewarded_tx_id", this.txData != null ? this.txData.txId : null);
        activity.startActivity(intent);
    }

    @Override
    public void onReceiveResult(final int code, final Bundle data) {
        // Only result code 1003 is handled. The nested checks dispatch on the action: 3003 opened,
        // 3002 closed, 3001 click, 3004 open failure, 3000 impression, 3005 reward; any other
        // value is ignored.
        if (code == 1003) {
            // With a null Bundle the action is null, and every check falls through to the
            // innermost return.
            final Integer action = data != null ? data.getInt("adrop_rewarded_action") : null;
            if (action == null || action != 3003) {
                if (action == null || action != 3002) {
                    if (action == null || action != 3001) {
                        if (action == null || action != 3004) {
                            if (action == null || action != 3000) {
                                if (action == null || action != 3005) {
                                    return;
                                }
                                // A missing key reads as 0, because Bundle.getInt returns 0 for
                                // absent keys.
                                final int rewardType = data.getInt("adrop_rewarded_earn_type");
                                final int amount = data.getInt("adrop_rewarded_earn_amount");
                                if (this.rewardListener != null) {
                                    this.rewardListener.invoke(rewardType, amount);
                                    return;
                                }
                                return;
                            }
                            // Impression needs a transaction id. It launches impression tracking,
                            // records the current screen for this unit, and then posts AD_IMPR.
                            final String txId = this.txData != null ? this.txData.txId : null;
                            if (txId == null) return;
                            AppContainer container = AppContainer.getInstance();
                            container.tasks().launch(new TrackImpressionTask(container, this, txId, null));
                            try {
                                AdPageTracker tracker = AppContainer.getInstance().pageTracker;
                                Context context = this.contextRef.get();
                                String currentScreen;
                                // An Application context has no screen, so the tracker's current
                                // activity is named instead; any other context is named directly.
                                if (context instanceof Application) {
                                    currentScreen = ScreenNames.getScreenName(tracker != null ? tracker.currentActivity : null);
                                } else {
                                    currentScreen = ScreenNames.getScreenName(this.contextRef.get());
                                }

                                if (tracker != null) {
                                    tracker.maybeRecordAdAttached(this.unitId, currentScreen);
                                }
                            } catch (Exception ignored) {}
                            postResult(EventType.AD_IMPR, null);
                            return;
                        }
                        // The open failure carries no error, so postResult substitutes the
                        // internal error code.
                        postResult(EventType.OPEN_INVALID, null);
                        return;
                    }
                    // The URL is opened whenever a context remains, even if clicks are disabled; a
                    // missing URL is passed as an empty string.
                    final String openUrl = data.getString("adrop_rewarded_open_url");
                    final String txId = this.txData != null ? this.txData.txId : null;
                    if (txId == null) return;
                    Context context = this.contextRef.get();
                    if (context != null) {
                        UrlOpener.open(context, (openUrl != null) ? openUrl : "");
                    }
                    if (this.isClickDisabled) return;
                    AppContainer container = AppContainer.getInstance();
                    container.tasks().launch(new TrackClickTask(container, this, txId, null));
                    postResult(EventType.AD_CLICK, null);
                    return;
                }
                postResult(EventType.CLOSE, null);
                return;
            }
            postResult(EventType.OPEN, null);
        }
    }
}
