// Stand-in for the ad SDK core (not served): the splash ad's tasks. There is no ad server here: fetching and reporting only log.
package tasks

import android.util.Log
import di.AppContainer
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask
import model.EventType

class FetchTask(private val container: AppContainer, private val activity: AdropSplashAdActivity, continuation: Any?) : () -> Unit {
    override fun invoke() {
        Log.d("AdropSplash", "fetch for " + activity.adUnitId + ": no ad server")
    }
}

class ReportTask(private val container: AppContainer, private val activity: AdropSplashAdActivity, continuation: Any?) : () -> Unit {
    override fun invoke() {
        Log.d("AdropSplash", "report for " + activity.adUnitId + ": no ad server")
    }
}

/** Drops a stored splash ad that belongs to another unit id. */
class ResetTask(private val activity: AdropSplashAdActivity, continuation: Any?) : () -> Unit {
    override fun invoke() {
        val prefs = activity.getAdPreferences()
        if (prefs.getString("adrop_splash_ad_unit_id", "") == activity.adUnitId) return
        prefs.edit().clear().putString("adrop_splash_ad_unit_id", activity.adUnitId).apply()
        AdropSplashAdActivity.clearImageCache(activity)
    }
}

/** The splash's time is up: move on. */
class TimeoutTimerTask(private val activity: AdropSplashAdActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.goNext() }
    }
}

/** The stored ad has been on screen: count its impression once. */
class TransactionTimerTask(private val activity: AdropSplashAdActivity, private val txId: String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            if (!activity.adShown && !activity.isFinishing) {
                activity.adShown = true
                activity.postResult(EventType.AD_IMPR, null)
            }
        }
    }
}
