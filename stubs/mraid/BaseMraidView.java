// Stand-in for the ad SDK core (not served): the web view an ad's page runs in, with the listeners its bridge calls.
package mraid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import bridge.WebBridge;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class BaseMraidView extends WebView {
    public Function0<Unit> closeListener;
    public Function1<? super String, Unit> openListener;
    private WebBridge mraidController;

    public BaseMraidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebBridge getMraidController() {
        return mraidController;
    }

    public void setMraidController(WebBridge controller) {
        mraidController = controller;
    }

    public abstract WebBridge getOrCreateController();

    public void setOnClickRequestedListener(Function1<? super String, Unit> listener) {
        openListener = listener;
    }

    public void setOnCloseRequestedListener(Function0<Unit> listener) {
        closeListener = listener;
    }

    public void clearListeners() {
        closeListener = null;
        openListener = null;
    }
}
