/*
 * Covers the main screen after sign-in: the two pager pages and the navigation bar that follows
 * them, the support sheet and its menu actions, and the launcher alias that tracks the character.
 * It also checks the clean-up done on resume. Menu actions are called directly through
 * handleMenuAction, and confirmations go through the dialog tagged ConfirmDialog. Outside apps are
 * simulated by adding activities and intent filters to the shadow package manager.
 */
package com.zenrenia.mcare.view.main

import android.Manifest
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment
import com.google.firebase.firestore.FirebaseFirestore
import com.zenrenia.mcare.R
import com.zenrenia.mcare.core.SnoozeService
import com.zenrenia.mcare.view.SplashActivity
import com.zenrenia.mcare.view.landing.LandingActivity
import com.zenrenia.mcare.view.launchers.LauncherAliasChuck
import com.zenrenia.mcare.view.launchers.LauncherAliasKatherine
import com.zenrenia.mcare.view.pill.PillEditActivity
import common.AppPreferences
import common.AppState
import common.CharacterTheme
import host.AppHost
import host.AppRunner
import host.freshInstall
import model.Pill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.SupportSheet

@RunWith(AppRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshInstall()
        // Set after freshInstall; every Firestore path below lives under the users document u1.
        AppState.userId = "u1"
    }

    /**
     * Builds and resumes MainActivity, then drains so the reminder query's callback has run before
     * any page is read.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { AppHost.drain() }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment with "f" plus its item id, which
     * here equals the position.
     */
    private fun pageText(main: MainActivity, page: Int): String =
        main.supportFragmentManager.findFragmentByTag("f$page")!!.requireView().findViewById<TextView>(R.id.page_text).text.toString()

    @Test
    fun pagesFollowTheBarAndTheBarFollowsASwipe() {
        val pill = Pill(1).apply { name = "Aspirin"; times.add("08:00") }
        val user = FirebaseFirestore.getInstance().collection(AppState.usersCollection).document("u1")
        // One pill with one time yields one reminder, so page 0 shows a single line: the time, two
        // spaces, then the name.
        pill.getReminders().forEach { user.collection(AppState.remindersCollection).document(it.id).set(it.toMap()) }
        AppState.userName = "Ann"
        val main = start()
        assertEquals("08:00  Aspirin", pageText(main, 0))

        // Tapping the history icon moves the pager to page 1, whose settings text includes the
        // name.
        main.findViewById<View>(R.id.navigation_scrollable_icon_history).performClick()
        AppHost.drain()
        assertEquals(1, main.viewPager.currentItem)
        assertTrue(pageText(main, 1).contains("Name: Ann"))
        // A second tap on the active icon keeps page 1, and the indicator stays shifted right.
        main.findViewById<View>(R.id.navigation_scrollable_icon_history).performClick()
        AppHost.drain()
        assertEquals(1, main.viewPager.currentItem)
        assertTrue(main.findViewById<View>(R.id.navigation_scrollable_indicator).translationX > 0)

        // Changing the page in code must move the bar too: the active position becomes 0 and the
        // indicator shifts left.
        main.viewPager.setCurrentItem(0)
        AppHost.drain()
        assertEquals(0, main.navigation.activePosition)
        assertTrue(main.findViewById<View>(R.id.navigation_scrollable_indicator).translationX < 0)
    }

    @Test
    fun noRemindersShowsAPlainText() {
        assertEquals(app.getString(R.string.main_no_reminders), pageText(start(), 0))
    }

    @Test
    fun centreButtonOpensOneSupportSheet() {
        val main = start()
        // Two taps on the centre button still leave only one SupportSheet attached.
        repeat(2) {
            main.findViewById<View>(R.id.navigation_scrollable_button_sunny).performClick()
            AppHost.drain()
        }
        assertEquals(1, main.supportFragmentManager.fragments.count { it is SupportSheet })
    }

    @Test
    fun launcherEntryFollowsTheCharacter() {
        val pm = app.packageManager
        fun state(cls: Class<*>) = pm.getComponentEnabledSetting(ComponentName(app, cls))
        // With Chuck selected, starting Main disables SplashActivity and the Katherine alias and
        // enables the Chuck alias.
        CharacterTheme.selected = CharacterTheme.Character.Chuck
        start()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SplashActivity::class.java))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LauncherAliasKatherine::class.java))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(LauncherAliasChuck::class.java))

        // Back on Max, SplashActivity returns to its default state and the Chuck alias is
        // disabled.
        CharacterTheme.selected = CharacterTheme.Character.Max
        start()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(SplashActivity::class.java))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LauncherAliasChuck::class.java))
    }

    private fun confirm(main: MainActivity, button: Int) {
        // Finds the confirmation DialogFragment by tag, clicks one of its AlertDialog buttons and
        // then drains.
        val dialog = main.supportFragmentManager.findFragmentByTag("ConfirmDialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        AppHost.drain()
    }

    @Test
    fun notificationsTurnOffOnlyOnConfirmAndOnAtOnce() {
        val main = start()
        // While notifications are on, Notify asks first, and the negative button keeps them on.
        main.handleMenuAction(SupportSheet.Option.Notify)
        AppHost.drain()
        confirm(main, AlertDialog.BUTTON_NEGATIVE)
        assertTrue(AppState.notificationEnabled)

        main.handleMenuAction(SupportSheet.Option.Notify)
        AppHost.drain()
        // Confirming turns them off in AppState, in preferences under "notification" and in the
        // user document.
        confirm(main, AlertDialog.BUTTON_POSITIVE)
        assertFalse(AppState.notificationEnabled)
        assertFalse(AppPreferences.prefs.getBoolean("notification", true))
        val user = FirebaseFirestore.getInstance().collection(AppState.usersCollection).document("u1")
        assertEquals(false, user.get().result.get("notification"))

        // While they are off, Notify turns them back on at once, with no confirmation and no drain
        // before the checks.
        main.handleMenuAction(SupportSheet.Option.Notify)
        assertTrue(AppState.notificationEnabled)
        assertEquals(true, user.get().result.get("notification"))
    }

    @Test
    fun sheetRowsOpenTheEditorAndLogOut() {
        val main = start()
        // Clears activities started while Main came up, such as the permission request, so the
        // next read sees the menu's launch.
        shadowOf(app).clearNextStartedActivities()
        main.handleMenuAction(SupportSheet.Option.Pill)
        assertEquals(PillEditActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.handleMenuAction(SupportSheet.Option.Logout)
        assertEquals(LandingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    /**
     * Registers an activity in the named package with a default-category filter for the action and
     * scheme, so intent resolution finds a handler. The app parameter shadows the field, hence
     * this.app.
     */
    private fun handles(app: String, scheme: String, action: String = Intent.ACTION_VIEW) {
        val activity = ComponentName(app, "Main")
        shadowOf(this.app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(this.app.packageManager).addIntentFilterForActivity(activity, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    @Test
    fun twitterOpensTheAppOrElseTheWebPage() {
        val main = start()
        shadowOf(app).clearNextStartedActivities()
        // With checkActivities(true), startActivity fails when no activity resolves, so only the
        // registered handlers can be launched.
        shadowOf(app).checkActivities(true)
        // With only an https handler the option opens the web page. Once a handler for its own
        // scheme exists, that scheme is opened instead.
        handles("browser", "https")
        main.handleMenuAction(SupportSheet.Option.Twitter)
        assertEquals("https", shadowOf(app).nextStartedActivity.data!!.scheme)

        handles("twitter", "twitter")
        main.handleMenuAction(SupportSheet.Option.Twitter)
        assertEquals("twitter", shadowOf(app).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun feedbackMailsOrElseOffersTheAddress() {
        AppState.userId = "ticket-1234"
        val main = start()
        // A mailto SENDTO handler makes Feedback launch a chooser that wraps the mail intent.
        handles("mail", "mailto", Intent.ACTION_SENDTO)
        shadowOf(app).clearNextStartedActivities()
        main.handleMenuAction(SupportSheet.Option.Feedback)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("[mCare] Send feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body ends with a version line and only a prefix of the user id, not the whole id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Version: 1.3.7/aos\nticket-ID: ticket-1"))

        // Without a mail handler, Feedback shows a confirmation, and accepting copies the contact
        // address to the clipboard.
        shadowOf(app.packageManager).removeActivity(ComponentName("mail", "Main"))
        main.handleMenuAction(SupportSheet.Option.Feedback)
        AppHost.drain()
        confirm(main, AlertDialog.BUTTON_POSITIVE)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("contact@mail.example", clip.getItemAt(0).text.toString())
    }

    @Test
    fun resumeClearsNotificationsStopsSnoozeAndAsksForPermission() {
        val manager = app.getSystemService(NotificationManager::class.java)
        // A notification posted before start must be gone once Main has resumed.
        manager.notify(7, NotificationCompat.Builder(app, "any").setSmallIcon(R.drawable.ic_stat_notification_max).build())
        val main = start()
        assertEquals(0, manager.activeNotifications.size)
        // Resume also stops SnoozeService and requests POST_NOTIFICATIONS, while Main itself stays
        // open.
        assertEquals(SnoozeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.action)
        assertTrue(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.contains(Manifest.permission.POST_NOTIFICATIONS))
        assertFalse(main.isFinishing)
    }
}
