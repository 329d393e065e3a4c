/*
 * Hosts the app's main screen: a two-page ViewPager2 (reminder list and settings) kept in step
 * with a ScrollableNavigation bar in both directions, since bar taps set the page and page changes
 * feed the bar's callback. onCreate also enables one launcher entry point matching the selected
 * CharacterTheme, for ordinals 0 to 2. onResume asks for the notification permission on Android
 * 13+ and clears pending alarms. The support sheet opened from the bar reports its choice back
 * through handleMenuAction, which opens pill editing, toggles notifications in AppPreferences and
 * AppState, logs out, opens a social profile, or starts mail feedback with a clipboard fallback.
 */
package com.zenrenia.mcare.view.main

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.zenrenia.mcare.McareApp
import com.zenrenia.mcare.R
import com.zenrenia.mcare.core.SnoozeService
import com.zenrenia.mcare.view.SplashActivity
import com.zenrenia.mcare.view.landing.LandingActivity
import com.zenrenia.mcare.view.launchers.LauncherAliasChuck
import com.zenrenia.mcare.view.launchers.LauncherAliasKatherine
import com.zenrenia.mcare.view.pill.PillEditActivity
import com.zenrenia.mcare.view.widget.ScrollableNavigation
import com.google.android.material.snackbar.Snackbar
import common.AppPreferences
import common.AppState
import common.CharacterTheme
import dialog.showConfirmDialog
import navigation.NavChangeListener
import support.SupportSheet
import support.SupportSheetListener
import ui.ReminderListFragment
import ui.SettingsFragment

class MainActivity : BaseActivity(), SupportSheetListener {
    /**
     * Assigned in onCreate after the navigation listener is built; that listener reads it only on
     * user input, by which time it is set.
     */
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: MainPagerAdapter
    lateinit var navigation: ScrollableNavigation

    // Requests the post notifications permission
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * FragmentStateAdapter creates each page's fragment on demand and restores it through the
     * FragmentManager after recreation.
     */
    class MainPagerAdapter(manager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(manager, lifecycle) {

        override fun getItemCount(): Int {
            // Matches the two positions createFragment handles.
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0    -> ReminderListFragment()
                1    -> SettingsFragment()
                else -> Fragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize ScrollableNavigationBar
        navigation = findViewById<ScrollableNavigation>(R.id.main_navigation).apply {
            navChangeListener = object : NavChangeListener {
                override fun onNavigate(index: Int) {
                    viewPager.setCurrentItem(index)
                }

                override fun onBack() {}

                // Runs when the support entry in the navigation bar is chosen.
                override fun onSupport() {
                    val fragmentManager = supportFragmentManager
                    val activity = this@MainActivity
                    fragmentManager.apply {
                        // The tag lookup keeps repeated taps from stacking a second sheet while
                        // one is already shown.
                        if (null == findFragmentByTag("SupportSheet")) {
                            SupportSheet().also { support ->
                                support.host = activity
                                support.show(this, "SupportSheet")
                            }
                        }
                    }
                }
            }
        }

        // Initialize ViewPager2
        viewPagerAdapter = MainPagerAdapter(supportFragmentManager, lifecycle)
        viewPager = findViewById<ViewPager2>(R.id.main_viewpager).apply {
            // With two pages and a limit of 2, both fragments stay alive, so switching tabs does
            // not rebuild them.
            offscreenPageLimit = 2
            adapter = viewPagerAdapter
            setCurrentItem(0)
            // Page swipes feed the bar's callback, the reverse direction of onNavigate.
            registerOnPageChangeCallback(navigation.pageChangeCallback)
        }

        // Handle activation states for launcher alias
        try {
            val ctx = McareApp.context
            // The choice rests on ordinal, so reordering CharacterTheme entries changes the
            // result: 0 returns SplashActivity to its manifest default and disables both aliases,
            // 1 enables only the Katherine alias, 2 only the Chuck alias, and any other ordinal
            // changes nothing.
            when (CharacterTheme.selected.ordinal) {
                0 -> {
                    // DONT_KILL_APP keeps the process running while the launcher entry point
                    // changes.
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasKatherine::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasChuck::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                }
                1 -> {
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasKatherine::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasChuck::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                }
                2 -> {
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, SplashActivity::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasKatherine::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
                    ctx.packageManager.setComponentEnabledSetting(
                        ComponentName(ctx, LauncherAliasChuck::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP)
                }
            }
        } catch(ex: Exception) {
            // Any failure is only printed and the screen still opens; calls that ran before it in
            // the branch keep their effect.
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // Ask for POST_NOTIFICATIONS on Android 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        val ctx = McareApp.context
        // Clear all notifications & stop the snooze service
        NotificationManagerCompat.from(ctx).cancelAll()
        // cancelAll only removes this app's own notifications.
        ctx.stopService(Intent(ctx, SnoozeService::class.java))
    }

    // Handles the option picked in the support sheet
    override fun handleMenuAction(action: SupportSheet.Option) {
        // Options not listed here fall to the empty else branch.
        when (action) {
            SupportSheet.Option.Pill   -> { startActivity(Intent(this, PillEditActivity::class.java)) }
            // Toggles notifications: turning them off needs the confirm dialog to be accepted,
            // while turning them on happens at once with no dialog.
            SupportSheet.Option.Notify -> {
                // Present a caution message to warn about disabling
                if (AppState.notificationEnabled) {
                    supportFragmentManager.showConfirmDialog(
                        getString(R.string.main_disable_notification_warning),
                        R.drawable.alarm_clock_grey,
                        getString(R.string.disable)) { if (it as Boolean) {
                        if (AppState.notificationEnabled) {
                            AppState.notificationEnabled = false
                            with (AppPreferences.prefs.edit()) {
                                // Stored under the key notification in AppPreferences, in addition
                                // to AppState.save().
                                putBoolean("notification", AppState.notificationEnabled)
                                commit()
                                apply()
                            }
                                AppState.save()
                            }
                        }
                    }
                    // Returns right away; the change happens only later in the dialog callback.
                    return
                }

                // Reached only when notifications are off, so this branch always turns them on.
                if (!AppState.notificationEnabled) {
                    AppState.notificationEnabled = true
                    with (AppPreferences.prefs.edit()) {
                        putBoolean("notification", AppState.notificationEnabled)
                        commit()
                        apply()
                        AppState.save()
                    }
                }
            }
            // This method only navigates to LandingActivity; it clears no state itself.
            SupportSheet.Option.Logout -> { navigate(LandingActivity::class.java)     }
            SupportSheet.Option.Twitter -> {
                // Tries the app's own URI scheme first and falls back to the web page when no
                // activity handles that scheme.
                try {
                    val twitter = Intent(Intent.ACTION_VIEW,
                        Uri.parse("twitter://user?screen_name=@exampleaccount"))
                    startActivity(twitter)
                } catch (e: ActivityNotFoundException) {
                    val browser = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/@exampleaccount"))
                    startActivity(browser)
                }
            }
            SupportSheet.Option.Feedback -> {
                try {
                    // ACTION_SENDTO with a mailto: URI restricts handlers to mail apps; recipient
                    // and subject are prefilled, and the body starts with two blank lines for the
                    // user's text, followed by the app version and an identifier from AppState.
                    val feedback = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
                        putExtra(Intent.EXTRA_SUBJECT,
                            "[${getString(R.string.app_name)}] " +
                                    getString(R.string.main_send_feedback))
                        putExtra(Intent.EXTRA_TEXT, "\n\n" +
                                getString(R.string.app_version) +
                                ": 1.3.7/aos\nticket-ID: ${AppState.ticketId}")
                    }

                    // The chooser itself always opens, so a missing mail app is found here.
                    if (feedback.resolveActivity(packageManager) == null) throw ActivityNotFoundException()
                    // The chooser is titled with the same feedback string used in the subject.
                    val intent = Intent.createChooser(
                        feedback,
                        getString(R.string.main_send_feedback)
                    )

                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    // Email copy to the clipboard if couldn't find any
                    // mail apps installed on device
                    val email = "contact@mail.example"
                    // With no mail app, the address is shown in a dialog; confirming copies it to
                    // the clipboard and shows a short Snackbar anchored to the ViewPager.
                    supportFragmentManager.showConfirmDialog(
                        getString(R.string.contact_email),
                        R.drawable.email,
                        email) { if (it as Boolean) {
                        val cb = getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager

                        // The clip is labelled with the app name and holds only the address.
                        cb.setPrimaryClip(ClipData.newPlainText(
                            getString(R.string.app_name),
                            email))

                        // Notify that it's done
                        Snackbar.make(
                            viewPager,
                            R.string.app_copied_to_clipboard,
                            Snackbar.LENGTH_SHORT).show()
                    } }
                }
            }
            else -> {}
        }
    }
}
