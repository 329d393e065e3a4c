/*
 * JavaScript bridge exposed to ad pages as the global Android object. It turns page calls to
 * close, mute, open and reward into the listener callbacks stored on an MraidWebView. The view is
 * held weakly, so each call first checks for a collected view and does nothing if it is gone.
 * attachClient, detach and release do no work.
 */
package lannoza;

import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import bridge.WebBridge;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import mraid.BaseMraidView;

import webview.BridgeWebViewClient;

public final class MraidBridge implements WebBridge {
    public final WeakReference<MraidWebView> webViewRef;

    public MraidBridge(WeakReference<MraidWebView> webViewRef) {
        Intrinsics.checkNotNullParameter(webViewRef, "webViewRef");
        this.webViewRef = webViewRef;

        MraidWebView webView = getWebView();
        if (webView != null) {
            // Registration happens only if the view still exists at construction; WebView exposes
            // the interface to pages loaded after this call.
            webView.addJavascriptInterface(this, "Android");
        }
    }

    @Override
    public void attachClient(WebViewClient client) {
        Intrinsics.checkNotNullParameter(client, "client");
        if (!(client instanceof BridgeWebViewClient)) return;
    }

    @Override
    public void detach() {
    }

    @Override
    public void release() {
    }

    public MraidWebView getWebView() {
        return webViewRef.get();
    }

    /**
     * The close listener runs first, and then the weak reference is cleared, so every later call
     * from the page finds no view and is ignored.
     */
    @JavascriptInterface
    public void close() {
        BaseMraidView mraidView = getWebView();
        if (mraidView != null) {
            Function0 listener = mraidView.closeListener;
            if (listener != null) {
                listener.invoke();
            }
        }
        webViewRef.clear();
    }

    @JavascriptInterface
    public void mute(boolean isMute) {
        MraidWebView webView = getWebView();
        if (webView == null) return;

        Function1<? super Boolean, Unit> listener = webView.muteListener;
        if (listener != null) {
            listener.invoke(isMute);
        }
    }

    @JavascriptInterface
    public void open(String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        BaseMraidView webView = getWebView();
        if (webView != null) {
            Function1 listener = webView.openListener;
            if (listener != null) {
                listener.invoke(url);
            }
        }
    }

    /**
     * WebView invokes JavascriptInterface methods on a background thread, so the reward listener
     * runs there rather than on the main thread.
     */
    @JavascriptInterface
    public void reward(final int rewardType, final int amount) {
        MraidWebView webView = getWebView();
        if (webView == null) return;

        Function2<? super Integer, ? super Integer, Unit> listener = webView.rewardListener;
        if (listener != null) {
            listener.invoke(rewardType, amount);
        }
    }
}
