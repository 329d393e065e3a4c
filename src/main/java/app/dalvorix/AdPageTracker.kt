/*
 * Records which screens the user sees during an app session, so they can be stored as view counts
 * per page in three-hour slots of the day. The Application lifecycle callbacks drive everything.
 * Activity creation and start record the activity's page and hook fragment-attach, back-stack,
 * navigation and ViewPager listeners, which feed more page names into the shared timestamp maps.
 * When the started-activity count drops to zero, a flush merges the session's timestamps into the
 * stored counts. Once no activity is running, destroying an activity clears all session state.
 * Ad-attachment pairs per unit are stored separately, and every preference write except one
 * invoke-list reset is launched through the task scope.
 */
package app.dalvorix

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.viewpager.widget.ViewPager
import concurrency.TaskScope
import di.AppContainer
import io.adrop.ads.interstitial.AdropInterstitialAdActivity
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.HashMap
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.NavDestination
import androidx.navigation.NavController
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.PropertyStore
import app.support.AppInfo

class AdPageTracker(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Version reset, ad-attach persistence, session end, session-start reset and the page-count
     * write are all launched here rather than run inline.
     */
    val taskScope = TaskScope(AdPageTracker::class.java)

    /**
     * The callbacks in this class only assign non-ad activities here, and it is set to null when
     * the session state is torn down.
     */
    @JvmField var currentActivity: Activity? = null
    /**
     * Loaded from the property store at construction and zeroed on teardown. It sets the 30-second
     * grace window, and only timestamps later than it are counted at flush.
     */
    var sessionStartTime: Long
    /**
     * Incremented on every start and decremented on every stop, ad activities included; zero or
     * below means no activity is visible.
     */
    var activityCount = 0
    /**
     * Maps a page name to a JSONArray of the epoch-millisecond times it was viewed in this
     * session.
     */
    val pageTimestamps = HashMap<String, JSONArray>()
    /**
     * Fed only by recordExternalPageView. When it is non-empty, the flush uses it instead of
     * pageTimestamps, and ad-attach recording through maybeRecordAdAttached is suppressed.
     */
    val externalPageTimestamps = HashMap<String, JSONArray>()
    /**
     * A single listener instance is shared by every ViewPager found.
     */
    var pageChangeListener: PageChangeTracker? = null
    /**
     * Keyed by the activity's simple class name, so all instances of one activity class share one
     * entry.
     */
    val fragmentCallbacks = HashMap<String, FragmentOnAttachListener>()
    /**
     * One listener instance is shared by every NavHostFragment.
     */
    var navigationListener: NavController.OnDestinationChangedListener? = null
    val backStackCallbacks = HashMap<String, FragmentManager.OnBackStackChangedListener>()
    /**
     * The last seen back-stack size. Both fragment-manager counts and NavController back-stack
     * sizes are written here, and a drop below it is treated as back navigation.
     */
    var lastBackStackSize = 0
    val preferences: PropertyStore

    /**
     * preferences must be assigned before resetIfVersionChanged and the sessionStartTime read use
     * it.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        preferences = PropertyStore(application)
        resetIfVersionChanged()
        sessionStartTime = preferences.sessionStartTime()
    }

    /**
     * A missing saved version (null) never equals the current one, so the first run also triggers
     * the reset, which then stores the version.
     */
    fun resetIfVersionChanged() {
        val currentVersion = AppInfo.appVersion
        val savedVersion = preferences.prefs.getString("adrop_last_app_version", null)
        if (currentVersion != savedVersion) {
            taskScope.launch { resetVersionBlock(this@AdPageTracker, currentVersion) }
        }
    }

    fun registerFragmentCallbacks(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        // For example, a localClassName of "ui.main.MainActivity" gives the key "MainActivity".
        val key = activity.localClassName.substringAfterLast(".")
        if (fragmentCallbacks[key] == null) {
            fragmentCallbacks[key] = FragmentOnAttachListener { _, fragment ->
                trackFragmentView(this, fragmentManager, fragment)
            }
        }

        // Removing before adding keeps repeated calls from stacking duplicate listeners on the
        // same manager.
        fragmentCallbacks[key]?.also {
            fragmentManager.removeFragmentOnAttachListener(it)
            fragmentManager.addFragmentOnAttachListener(it)
        }
    }

    fun registerNavCallbacks(navHostFragment: NavHostFragment) {
        if (navigationListener == null) {
            navigationListener = NavController.OnDestinationChangedListener { controller, destination, arguments ->
                trackNavDestination(this, controller, destination, arguments)
            }
        }

        // Any exception from reaching the controller or changing its listeners is ignored, and the
        // host is simply left unhooked for this call.
        navigationListener?.also {
            try {
                navHostFragment.navController.removeOnDestinationChangedListener(it)
                navHostFragment.navController.addOnDestinationChangedListener(it)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Empty names are dropped. The first view of "Home" creates [t1], and a later view appends to
     * give [t1, t2].
     */
    fun recordPageView(page: String) {
        if (page.isEmpty()) {
            return
        }

        val now = System.currentTimeMillis()
        if (pageTimestamps.containsKey(page)) {
            pageTimestamps[page]?.put(now)
        } else {
            pageTimestamps[page] = JSONArray(listOf(now))
        }
    }

    @Throws(JSONException::class)
    fun recordExternalPageView(externalKey: String, page: String) {
        // When no key has been stored, the default is the literal "adrop_external_key", so only
        // that exact value passes.
        if (externalKey != preferences.prefs.getString("adrop_external_key", "adrop_external_key")) {
            return
        }

        if (isAdActivity(currentActivity)) {
            return
        }

        // With no started activity counted, the count is raised to 1 so the session is treated as
        // active.
        if (activityCount == 0) {
            activityCount++
        }

        val now = System.currentTimeMillis()
        if (externalPageTimestamps.containsKey(page)) {
            externalPageTimestamps[page]?.put(now)
        } else {
            externalPageTimestamps[page] = JSONArray(listOf(now))
        }
    }

    /**
     * Only FragmentActivity hosts are handled. ViewPager parents get the shared page listener, nav
     * hosts get the navigation listener, and other fragments are recorded by class name.
     */
    fun trackActivityFragments(activity: Activity) {
        if (activity !is FragmentActivity) {
            return
        }

        registerFragmentCallbacks(activity)
        registerBackStackCallback(activity)
        val fragmentManager = activity.supportFragmentManager
        fragmentManager.fragments.forEach { fragment ->
            (fragment.view?.parent as? ViewPager)?.also { viewPager ->
                viewPager.adapter
                if (pageChangeListener == null) {
                    pageChangeListener = PageChangeTracker(null, viewPager, this)
                }

                pageChangeListener?.also {
                    viewPager.removeOnPageChangeListener(it)
                    viewPager.addOnPageChangeListener(it)
                }
            }

            when (fragment) {
                is NavHostFragment -> {
                    registerNavCallbacks(fragment)
                }

                else -> {
                    // Stores the current count as the baseline that onBackStackPopped compares
                    // against.
                    lastBackStackSize = fragmentManager.backStackEntryCount
                    // During the first 30 s of a session, a plain fragment is not recorded here;
                    // the remaining fragments are still visited.
                    if (System.currentTimeMillis() - sessionStartTime < 1000 * 30) {
                        return@forEach
                    }
                    recordPageView(fragment.javaClass.simpleName)
                }
            }
        }
    }

    fun registerBackStackCallback(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        // Each instance gets its own listener, since the listener reads its own fragment manager.
        val key = activity.localClassName.substringAfterLast(".") + "@" + System.identityHashCode(activity)
        if (backStackCallbacks[key] == null) {
            backStackCallbacks[key] = FragmentManager.OnBackStackChangedListener {
                onBackStackPopped(fragmentManager, this)
            }
        }

        backStackCallbacks[key]?.also {
            fragmentManager.removeOnBackStackChangedListener(it)
            fragmentManager.addOnBackStackChangedListener(it)
        }
    }

    @Throws(JSONException::class)
    fun recordAdAttached(unitId: String, page: String) {
        // Empty pages and unit ids containing the test marker are not recorded.
        if (page.isEmpty() || unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            return
        }

        val pagesStr = preferences.prefs.getString("adrop_ad_attached", "{}")
        val pages = JSONObject(pagesStr ?: "{}")
        // The stored value is a comma-joined string of pages. Each unit/page pair is recorded only
        // once.
        if (pages.has(unitId) && pages[unitId].let { it as String }.split(",").contains(page)) {
            return
        }

        // For example, a stored {"u1":"Home"} and a call with (u1, "Detail") gives
        // {"u1":"Home,Detail"}.
        pages.put(unitId, if (pages.has(unitId)) "${pages[unitId]},$page" else page)
        val result = JSONObject()
        pages.keys().forEach { key ->
            val value = pages.getString(key)
            val arr = value.split(",").map { it }
            result.put(key, JSONArray(arr))
        }

        taskScope.launch { persistAttachedUnits(result, this@AdPageTracker, pages) }
    }

    /**
     * Ad attachments are recorded only while no external page view exists in this session.
     */
    @Throws(JSONException::class)
    fun maybeRecordAdAttached(unitId: String, page: String) {
        if (externalPageTimestamps.isNotEmpty()) {
            return
        }
        recordAdAttached(unitId, page)
    }

    /**
     * Ad activities are ignored entirely, so they neither become currentActivity nor count as
     * pages.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (isAdActivity(activity)) {
            return
        }

        currentActivity = activity
        val page = activity.localClassName.substringAfterLast(".")

        recordPageView(page)
        trackActivityFragments(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (isAdActivity(activity).not()) {
            currentActivity = activity
        }
        // Counted for ad activities too, so the matching decrement in onActivityStopped stays
        // balanced.
        activityCount++
        if (isAdActivity(activity).not()) {
            val page = activity.localClassName.substringAfterLast(".")
            // If this is the only started activity and the session began at least 30 s ago, the
            // old timestamps are dropped. At 40 s they are cleared; at 10 s they are kept.
            if (activityCount <= 1 && System.currentTimeMillis() - sessionStartTime >= 1000 * 30) {
                pageTimestamps.clear()
                externalPageTimestamps.clear()
            }

            trackActivityFragments(activity)
            // A page already seen this session is not recorded again on a later restart.
            if (pageTimestamps.containsKey(page).not()) {
                recordPageView(page)
            }
        }

        // The shared clock is synced on every start, ad activities included; flushPageViews reads
        // its time.
        AppContainer.getInstance().timeSync().sync()
    }

    override fun onActivityResumed(activity: Activity) {
        if (isAdActivity(activity)) {
            return
        }

        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // When the last visible activity stops, the count reaches zero and the session-end flush
        // is launched.
        activityCount--

        if (activityCount <= 0) {
            taskScope.launch { sessionEnded(this@AdPageTracker) }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Teardown happens only when no activity is started. sessionStartTime becomes 0, and the
        // stored start is also reset to 0 in the background.
        if (activityCount <= 0) {
            pageTimestamps.clear()
            externalPageTimestamps.clear()
            activityCount = 0
            sessionStartTime = 0
            lastBackStackSize = 0
            currentActivity = null
            backStackCallbacks.clear()
            fragmentCallbacks.clear()
            pageChangeListener = null
            navigationListener = null

            taskScope.launch { saveSessionStart(this@AdPageTracker) }
        }

        // The per-activity entries are removed whether or not teardown ran; back-stack keys
        // include the identity hash, and fragment keys do not.
        val key = activity.localClassName.substringAfterLast(".")
        backStackCallbacks.remove(key + "@" + System.identityHashCode(activity))
        fragmentCallbacks.remove(key)
    }

    companion object {

        private fun resetVersionBlock(tracker: AdPageTracker, version: String) {
            // A new app version starts its counts afresh.
            tracker.preferences.prefs.edit(commit = true) {
                remove("adrop_pages")
                remove("adrop_pages_invoke_list")
                remove("adrop_ad_attached")
                putString("adrop_last_app_version", version)
            }
        }

        private fun saveSessionStart(tracker: AdPageTracker) {
            val preferences = tracker.preferences
            preferences.saveSessionStartTime(0)
        }

        private fun sendPageViews(flushAll: Boolean, tracker: AdPageTracker, pages: String) {
            // There is no ad server here: the counts stay stored, and a full flush is listed as an invoke.
            val invokeList = JSONArray(tracker.preferences.prefs.getString("adrop_pages_invoke_list", "[]") ?: "[]")
            tracker.preferences.prefs.edit(commit = true) {
                putString("adrop_pages", pages)
                if (flushAll) putString("adrop_pages_invoke_list", invokeList.put(System.currentTimeMillis()).toString())
            }
        }

        private fun sessionEnded(tracker: AdPageTracker) {
            flushPageViews(tracker)
        }

        @JvmStatic
        fun flushPageViews(tracker: AdPageTracker) {
            val pagesStr = tracker.preferences.prefs.getString("adrop_pages", null)
            val pages = JSONObject(pagesStr ?: "{}")
            val pageTimestamps = tracker.externalPageTimestamps.ifEmpty { tracker.pageTimestamps }
            val now = AppContainer.getInstance().timeSync().currentTime
            // Floors the synced time to midnight of its epoch day; the offset is measured from
            // that point.
            val base = (now / 86_400_000L) * 86_400_000L

            // Round down to the start of the current three-hour slot of the day.
            var rounded = base
            for (h in 1..8) {
                // For example, now = base + 7 h fails at h = 1 and h = 2 and matches at h = 3,
                // giving the slot base + 6 h.
                if (now < base + 3 * 60 * 60 * 1000L * h) {
                    rounded = base + 3 * 60 * 60 * 1000L * (h - 1)
                    break
                }
            }
            val key = rounded.toString()
            pageTimestamps.forEach { entry ->
                val pageName = entry.key
                val timestamps = entry.value ?: JSONArray()
                for (index in 0 until timestamps.length()) {
                    val ts = timestamps.get(index) as Long
                    // Only views after the session start are counted. With a start of 0, every
                    // recorded timestamp qualifies.
                    if (ts > tracker.sessionStartTime) {
                        if (pages.has(pageName).not()) {
                            pages.put(pageName, JSONObject())
                        }

                        val buckets = pages.get(pageName) as JSONObject
                        if (buckets.has(key).not()) {
                            buckets.put(key, 0)
                        }

                        // Counts accumulate on top of the stored totals, so each qualifying view
                        // adds 1 to its page's current slot.
                        buckets.put(key, (buckets.get(key) as Int) + 1)
                    }
                }
            }

            // If nothing was stored and nothing was counted, no write is launched.
            if (pages.length() == 0) {
                return
            }

            val json = pages.toString()
            val invokeList =
                JSONArray(tracker.preferences.prefs.getString("adrop_pages_invoke_list", "[]") ?: "[]")
            // An empty list gives true. A last invoke on a different day of the year clears the
            // list and gives true. On the same day it is true only while there are fewer than 5
            // entries, so with 5 entries it is false.
            val flushAll = if (invokeList.length() != 0) {
                val lastInvoke = invokeList.get(invokeList.length() - 1).takeUnless { it == JSONObject.NULL } as? Long ?: 0L
                val cal1 = java.util.Calendar.getInstance().apply { timeInMillis = lastInvoke }
                val cal2 = java.util.Calendar.getInstance()
                if (cal1.get(java.util.Calendar.DAY_OF_YEAR) != cal2.get(java.util.Calendar.DAY_OF_YEAR)) {
                    tracker.preferences.prefs.edit(commit = true) {
                        remove("adrop_pages_invoke_list")
                    }
                    true
                } else invokeList.length() < 5
            } else true

            tracker.taskScope.launch { sendPageViews(flushAll, tracker, json) }
        }

        private fun onBackStackPopped(
            fragmentManager: FragmentManager,
            tracker: AdPageTracker
        ) {
            // The first fragment in the manager is taken as the page, or an empty name when there
            // are none.
            val page = if (fragmentManager.fragments.size > 0) {
                fragmentManager.fragments[0].javaClass.simpleName
            } else ""

            // Only a shrinking back stack, such as a pop from 3 to 2, records the revealed
            // fragment, and only if it is not yet recorded this session.
            if (fragmentManager.backStackEntryCount < tracker.lastBackStackSize) {
                if (page.isNotEmpty() && tracker.pageTimestamps.containsKey(page).not()) {
                    tracker.recordPageView(page)
                }
            }

            tracker.lastBackStackSize = fragmentManager.backStackEntryCount
        }

        private fun trackFragmentView(
            tracker: AdPageTracker,
            fragmentManager: FragmentManager,
            fragment: Fragment
        ) {
            // Every attached non-host fragment is recorded by its simple class name, with no grace
            // window.
            when (fragment) {
                is NavHostFragment -> {
                    // Navigation hosts are tracked through their destination changes.
                }

                else -> {
                    val page = fragment.javaClass.simpleName
                    tracker.recordPageView(page)
                }
            }
        }

        private fun trackNavDestination(
            tracker: AdPageTracker,
            navController: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // If reading the back stack fails, the size stays 0.
            var currentBackStackSize = 0
            try {
                currentBackStackSize = (navController.currentBackStack.value as List<*>).size
            } catch (_: Exception) {
            }

            val last = tracker.lastBackStackSize
            tracker.lastBackStackSize = currentBackStackSize
            // A smaller stack means back navigation and is skipped. An equal size inside the first
            // 30 s of the session is also skipped.
            if (currentBackStackSize < last) {
                return
            } else if (currentBackStackSize == last && System.currentTimeMillis() - tracker.sessionStartTime < 1000 * 30) {
                return
            }

            // For a destination string containing "class=a.b.HomeFragment", this yields
            // "HomeFragment". When there is no match the name is empty, and recordPageView drops
            // it.
            var page = Regex("class=([\\w.]+)").find(destination.toString())
                ?.groupValues
                ?.get(1)
                ?.substringAfterLast(".") ?: ""
            tracker.recordPageView(page)
        }

        private fun persistAttachedUnits(
            unitsSource: JSONObject,
            tracker: AdPageTracker,
            pagesSource: JSONObject
        ) {
            // The comma-joined form is what recordAdAttached reads back.
            tracker.preferences.prefs.edit(commit = true) {
                putString("adrop_ad_attached", pagesSource.toString())
            }
        }

        @JvmStatic
        fun isAdActivity(activity: Activity?): Boolean {
            // A null activity matches none of the four ad activity types, so it returns false.
            return activity is AdropInterstitialAdActivity || activity is AdropRewardedAdActivity || activity is AdropPopupAdActivity || activity is AdropSplashAdActivity
        }
    }
}
