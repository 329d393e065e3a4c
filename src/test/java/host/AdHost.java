/*
 * Feeds one rewarded-ad transaction through the ad classes in the order the SDK uses. Every
 * callback is recorded in log and also printed. load must run first. It sets ad, receiver and
 * webView, and registers the web view under the transaction id in AdRegistry before the load
 * action runs. show and the page's bridge then work on those fields. run stops after loading when
 * no transaction data was kept, the no-fill path that AdScreensTest checks through log.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

import ad.AdInstance;
import ad.AdListener;
import data.AdInfo;
import error.AdSource;
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;
import lannoza.AdLoadAction;
import lannoza.AdReceiver;
import lannoza.MraidBridge;
import lannoza.MraidWebView;
import model.AdConfig;
import model.ValueKind;
import registry.AdRegistry;
import sdk.SdkCore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the rewarded ad flow as the ad SDK would: an AdInstance whose listener prints, an AdReceiver,
 * an AdLoadAction with the transaction of -Dtx (id), -Dvalue (the ad's value: 1 is rewarded) and
 * -Dvideo (a video URL), a registered MraidWebView, launchActivity; then the web page's bridge calls
 * reward, open, mute and close. README's rewarded-ad command runs it.
 */
@RunWith(AppRunner.class)
public class AdHost {
    /**
     * Every listener and reward callback appends exactly one line, so tests compare the whole
     * sequence as one string.
     */
    public final StringBuilder log = new StringBuilder();
    public AdReceiver receiver;
    public MraidWebView webView;
    /** The app holds its ad; the receiver keeps only a weak reference to it. */
    public AdInstance ad;

    private void print(String line) {
        log.append(line).append('\n');
        System.out.println(line);
    }

    public final AdListener listener = new AdListener() {
        @Override public void onLoaded(AdInstance ad) { print("onLoaded"); }
        @Override public void onNoFill(AdInstance ad, AdSource source) { print("onNoFill " + source); }
        @Override public void onError(AdInstance ad, AdSource source) { print("onError " + source); }
        @Override public void onOpened(AdInstance ad) { print("onOpened"); }
        @Override public void onClicked(AdInstance ad) { print("onClicked"); }
        @Override public void onClosed(AdInstance ad) { print("onClosed"); }
        @Override public void onImpression(AdInstance ad) { print("onImpression"); }
    };

    /** Loads the transaction; returns the activity the ad is shown from. */
    public Activity load(AdInstance ad, String txId, Object value, String video) {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialized before the receiver and load action are created, on every call to
        // load.
        SdkCore.initialize(app, true);
        this.ad = ad;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver holds only weak references to the activity and the ad; the ad field keeps
        // the ad reachable for the whole run.
        receiver = new AdReceiver(new WeakReference<>(activity), "PUBLIC_TEST_UNIT_ID_REWARDED", new WeakReference<>(ad));
        // The reward listener is a Kotlin function type, so the Java lambda has to return
        // Unit.INSTANCE.
        receiver.rewardListener = (type, amount) -> {
            print("reward type " + type + " amount " + amount);
            return kotlin.Unit.INSTANCE;
        };
        webView = new MraidWebView(activity, null);
        AdRegistry.put(txId, webView);
        // The creative markup wraps the video URL in a video element. invoke(null) runs the load,
        // and the drain lets its main-thread work deliver onLoaded or onNoFill before load
        // returns.
        new AdLoadAction(txId, activity, new AdInfo(txId, value, "<video><source src=\"" + video + "\"></video>"), receiver, video).invoke(null);
        AppHost.drain();
        return activity;
    }

    /** Opens the loaded ad as the SDK does. */
    public AdropRewardedAdActivity show(Activity from) {
        // Under Robolectric, launchActivity only records an intent. The intent is read back and
        // used to build the rewarded activity, then posted work is drained.
        receiver.launchActivity(from);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdropRewardedAdActivity shown = Robolectric.buildActivity(AdropRewardedAdActivity.class, intent).setup().get();
        AppHost.drain();
        return shown;
    }

    @Test
    public void run() {
        String txId = System.getProperty("tx", "tx-1");
        String value = System.getProperty("value", "1");
        AdInstance ad = new AdInstance(new AdConfig(ValueKind.REWARDED), listener);
        // An empty -Dvalue sends null; otherwise the value is parsed as an integer, so the default
        // "1" gives 1.
        Activity from = load(ad, txId, value.isEmpty() ? null : Integer.valueOf(value), System.getProperty("video", "https://example.com/ad.mp4"));
        // txData stays null when the load ended in no fill, and then nothing is shown.
        if (receiver.txData == null) return;
        show(from);
        // The bridge calls follow a page's order: reward, open a landing link, mute, close. Each
        // call is drained so its callbacks land before the next one.
        MraidBridge bridge = (MraidBridge) webView.getMraidController();
        bridge.reward(1, 10);
        AppHost.drain();
        bridge.open("https://example.com/landing");
        AppHost.drain();
        // open starts an activity for the link; its data is printed, or null if nothing was
        // started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        print("opened " + (opened == null ? null : opened.getData()));
        bridge.mute(true);
        AppHost.drain();
        bridge.close();
        AppHost.drain();
    }
}
