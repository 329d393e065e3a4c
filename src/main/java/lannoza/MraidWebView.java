/*
 * Ad web view that adds reward and mute callbacks to BaseMraidView and installs, at construction,
 * an MraidBridge that holds this view weakly as its controller.
 */
package lannoza;

import android.content.Context;
import android.util.AttributeSet;

import bridge.WebBridge;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import mraid.BaseMraidView;

/**
 * The rewarded-specific view of Mraid
 */
public final class MraidWebView extends BaseMraidView {
    public MraidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        setMraidController(new MraidBridge(new WeakReference<>(this)));
    }
    /**
     * Both listeners start null, and the bridge skips a null listener, so page requests made
     * before one is set are dropped.
     */
    public Function2<? super Integer, ? super Integer, Unit> rewardListener = null;
    public Function1<? super Boolean, Unit> muteListener = null;
    public void setOnRewardRequestedListener(Function2<? super Integer, ? super Integer, Unit> callback) {
        rewardListener = callback;
    }
    public void setOnMuteRequestedListener(Function1<? super Boolean, Unit> callback) {
        muteListener = callback;
    }

    @Override
    public WebBridge getOrCreateController() {
        WebBridge controller = getMraidController();
        return controller != null ? controller : new MraidBridge(new WeakReference<>(this));
    }
    /**
     * The reward and mute callbacks are cleared before the base class clears its own listeners.
     */
    @Override
    public void clearListeners() {
        rewardListener = null;
        muteListener = null;
        super.clearListeners();
    }
}
