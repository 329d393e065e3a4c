/*
 * Tests the ad screens and page tracking in the app's sandbox. Rewarded ads run through AdHost.
 * Splash tests store or omit a creative before building the splash activity. Tracking tests build
 * real app activities, then read the page tracker's in-memory timestamps and its flushed
 * preferences. setUp resets the install and sets a user id before every test.
 */
package io.adrop.ads

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import ad.AdInstance
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import app.dalvorix.AdPageTracker
import app.support.ScreenNames
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.SplashActivity
import com.zenrenia.mcare.view.main.MainActivity
import common.AppState
import di.AppContainer
import host.AdHost
import host.AppHost
import host.AppRunner
import host.freshInstall
import io.adrop.ads.splash.AdropSplashAdActivity
import model.AdConfig
import model.ValueKind
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdk.SdkCore
import java.io.File
import java.util.zip.CRC32

@RunWith(AppRunner::class)
class AdScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshInstall()
        AppState.userId = "u1"
    }

    @Test
    fun rewardedAdRunsFromLoadToClose() {
        val host = AdHost()
        val from = host.load(AdInstance(AdConfig(ValueKind.REWARDED), host.listener), "tx-1", 1, "https://example.com/ad.mp4")
        val shown = host.show(from)
        // Back is ignored until the reward is earned; setting rewardEarned later lets back close
        // the ad.
        shown.onBackPressed()
        assertFalse(shown.isFinishing)

        host.webView.mraidController.let { it as lannoza.MraidBridge }.apply {
            reward(1, 10)
            open("https://example.com/landing")
        }
        // open's activity start is only readable after this drain.
        AppHost.drain()
        assertEquals("https://example.com/landing", shadowOf(app).nextStartedActivity.dataString)
        shown.rewardEarned = true
        shown.onBackPressed()
        AppHost.drain()
        assertTrue(shown.isFinishing)
        // The log fixes the order: load, open, impression, reward, the click from the landing
        // link, then close.
        assertEquals("onLoaded\nonOpened\nonImpression\nreward type 1 amount 10\nonClicked\nonClosed\n", host.log.toString())
    }

    @Test
    fun invalidTransactionsAreNoFill() {
        // An empty transaction id, a value of 0 and a null value must each end in one no-fill with
        // the no-fill code and no other callback.
        for ((txId, value) in listOf("" to 1, "tx-2" to 0, "tx-3" to null)) {
            val host = AdHost()
            host.load(AdInstance(AdConfig(ValueKind.REWARDED), host.listener), txId, value, "")
            assertEquals("onNoFill ERROR_CODE_AD_NO_FILL\n", host.log.toString())
        }
    }

    @Test
    fun splashMovesOnWithoutAStoredCreative() {
        // With no stored creative, the splash hands over to SplashActivity and finishes during
        // setup. Its fetch for a creative is logged only after the drain.
        val splash = Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        AppHost.drain()
        assertTrue(ShadowLog.getLogsForTag("AdropSplash").any { it.msg.startsWith("fetch for") })
    }

    @Test
    fun splashShowsTheStoredCreativeUntilItsTimeout() {
        // The unit id, transaction id and creative name in these preferences, plus the image file
        // below, make up a stored ad for the splash.
        val prefs = app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        prefs.edit().putString("adrop_splash_ad_unit_id", app.getString(R.string.splash_ad_unit_id))
            .putString("adrop_splash_ad_tx_id", "tx-1").putString("adrop_splash_ad_creative", "creative-1").commit()
        // The image name uses the creative's CRC32 as a decimal number, so one creative string
        // always maps to the same file.
        val crc = CRC32().apply { update("creative-1".toByteArray()) }.value
        val image = File(File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "images").apply { mkdirs() }, "adrop_ad_$crc.png")
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val splash = Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.adrop_splash_ad_image).drawable)
        assertFalse(splash.isFinishing)
        // Waits in real time, idling the main looper every 100 ms for up to five seconds, before
        // checking that the splash finished after showing the ad.
        val waitUntil = System.currentTimeMillis() + 5000
        while (!splash.isFinishing && System.currentTimeMillis() < waitUntil) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(splash.isFinishing)
        assertTrue(splash.adShown)
        assertEquals(SplashActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun pageTrackerCountsPagesInThreeHourSlots() {
        SdkCore.initialize(app, true)
        val tracker: AdPageTracker = AppContainer.getInstance().pageTracker!!
        // MainActivity and its first fragment are recorded as pages; the splash ad activity must
        // not be.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.drain()
        Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup()
        AppHost.drain()
        assertTrue(tracker.pageTimestamps.containsKey("MainActivity"))
        assertTrue(tracker.pageTimestamps.containsKey("ReminderListFragment"))
        assertFalse(tracker.pageTimestamps.containsKey("AdropSplashAdActivity"))

        // Flushing stores counts per page under "adrop_pages", keyed by the start of a three-hour
        // slot. For now = 11,000,000 ms, 11,000,000 / 10,800,000 = 1, so the slot is 10,800,000.
        // The stored count must equal the number of timestamps kept for MainActivity.
        AdPageTracker.flushPageViews(tracker)
        AppHost.drain()
        val pages = JSONObject(tracker.preferences.prefs.getString("adrop_pages", "{}")!!)
        val now = AppContainer.getInstance().timeSync().currentTime
        val slot = now / (3 * 3600_000L) * (3 * 3600_000L)
        assertEquals(tracker.pageTimestamps["MainActivity"]!!.length(), pages.getJSONObject("MainActivity").getInt(slot.toString()))
    }

    @Test
    fun navigationHostAfterAPlainFragmentIsTrackedEarlyInASession() {
        SdkCore.initialize(app, true)
        val tracker: AdPageTracker = AppContainer.getInstance().pageTracker!!
        // Setting the session start to now puts the activity early in a session. The dialog
        // fragment is committed before the navigation host, so the host is not the first fragment.
        tracker.sessionStartTime = System.currentTimeMillis()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val navHost = NavHostFragment()
        controller.get().supportFragmentManager.beginTransaction().add(DialogFragment(), "plain").add(android.R.id.content, navHost).commitNow()
        // The graph is set after the commit, with a plain Fragment as its start destination; that
        // class's simple name is what the tracker must record.
        navHost.navController.graph = navHost.navController.createGraph(startDestination = "start") { fragment<Fragment>("start") }
        controller.start()
        AppHost.drain()
        assertTrue(tracker.pageTimestamps.containsKey("Fragment"))
    }

    @Test
    fun screenNamesNameTheCurrentScreen() {
        // A null context or a non-activity context gives an empty name. A plain activity gives its
        // class name, and MainActivity gives its current fragment once drained.
        assertEquals("", ScreenNames.getScreenName(null))
        assertEquals("", ScreenNames.getScreenName(app))
        assertEquals("FragmentActivity", ScreenNames.getScreenName(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.drain()
        assertEquals("ReminderListFragment", ScreenNames.getScreenName(main))
    }
}
