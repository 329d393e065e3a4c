/*
 * Drives the call-kit plug-in end to end through CallkitHost. Method calls arrive over the Flutter
 * channel, and broadcasts of CallActions act as the user's answers. Each test reads back the
 * notifications, started or stopped services, broadcasts and events the plug-in leaves behind,
 * after draining the main looper where its handlers run. Session's identity and hashing rules are
 * checked on their own. The incoming and accept activities are built directly from a session
 * bundle.
 */
package flutter.callkit

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.session.ExtraKey
import app.session.Session
import com.zenrenia.mcare.R
import com.zenrenia.mcare_callkit.CallActions
import com.zenrenia.mcare_callkit.CallkitRingtoneService
import com.zenrenia.mcare_callkit.views.CallAcceptActivity
import com.zenrenia.mcare_callkit.views.IncomingActivity
import host.AppHost
import host.AppRunner
import host.CallkitHost
import host.lockScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppRunner::class)
class CallkitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * The host attaches while the test instance is built, so every test starts with the plug-in
     * bound to an engine and an activity and already listening for events.
     */
    private val host = CallkitHost().attach()
    private val session = Session("c1", "chuck")

    /**
     * Events arrive as maps with "action" and "data" keys; the last one is the plug-in's latest
     * report.
     */
    private fun lastEvent() = host.events.last() as Map<*, *>

    /**
     * Sends the same id as the session field, so that field's idHash finds the notification that
     * showIncomingCall posts.
     */
    private fun incoming() {
        host.call("initialize", null)
        host.call("showIncomingCall", mapOf("id" to "c1", "theme" to "chuck"))
    }

    @Test
    fun incomingCallRingsWithItsNotificationAndEvent() {
        incoming()
        assertNotNull(manager.getNotificationChannel("${app.packageName}.ncn.flutter.snooze"))
        assertNotNull(manager.getNotificationChannel("${app.packageName}.ncn.flutter.missed"))
        // The incoming notification is posted under the session's idHash; single fails if it is
        // missing or posted twice.
        val shown = manager.activeNotifications.single { it.id == session.idHash }.notification
        // The same 35-second limit appears in the incoming screen test below, where the screen is
        // still open at 34 s and has closed by 36 s.
        assertEquals(35000L, shown.timeoutAfter)
        // Masking keeps other flag bits out of the comparison: ongoing and insistent must both be
        // set, whatever else is.
        assertEquals(Notification.FLAG_ONGOING_EVENT or Notification.FLAG_INSISTENT, shown.flags and (Notification.FLAG_ONGOING_EVENT or Notification.FLAG_INSISTENT))
        assertNotNull(shown.contentView)
        // The full-screen intent must open IncomingActivity with the session id inside the bundle
        // stored under ExtraKey.Key. Dismissing the notification sends the Timeout action.
        val screen = shadowOf(shown.fullScreenIntent).savedIntent
        assertEquals(IncomingActivity::class.java.name, screen.component!!.className)
        assertEquals("c1", screen.getBundleExtra(ExtraKey.Key.value)!!.getString(ExtraKey.Id.value))
        assertEquals(CallActions.Timeout.actionName, shadowOf(shown.deleteIntent).savedIntent.action)
        // Showing the call must also start the ringing service checked in
        // CallkitRingtoneServiceTest.
        assertEquals(CallkitRingtoneService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(mapOf("action" to CallActions.Incoming.actionName, "data" to mapOf("id" to "c1", "theme" to "chuck")), lastEvent())
    }

    @Test
    fun answersStopTheRingingAndReportTheirEvent() {
        // Each answer gets a fresh incoming call in the same sandbox. The loop therefore checks
        // that this round's removed notification, service stop, consumed broadcast and event all
        // follow from this answer.
        for (action in listOf(CallActions.Accept, CallActions.Decline, CallActions.Ended)) {
            incoming()
            shadowOf(app).clearStartedServices()
            app.sendBroadcast(action.broadcastIntent(app, session.toBundle()))
            AppHost.drain()
            assertTrue(manager.activeNotifications.none { it.id == session.idHash })
            assertEquals(CallkitRingtoneService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            // This consumed broadcast is what closes an open incoming screen, as the last screen
            // test shows.
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.zenrenia.mcare_callkit.ACTION_CALL_INCOMING_CONSUMED" })
            assertEquals(action.actionName, lastEvent()["action"])
        }
    }

    @Test
    fun timeoutLeavesAMissedCall() {
        incoming()
        app.sendBroadcast(CallActions.Timeout.broadcastIntent(app, session.toBundle()))
        AppHost.drain()
        // Timeout replaces the ringing notification with a missed-call one under missedHash, which
        // differs from idHash, so exactly that one id remains.
        assertEquals(listOf(session.missedHash), manager.activeNotifications.map { it.id })
        assertEquals(CallkitRingtoneService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(CallActions.Timeout.actionName, lastEvent()["action"])
    }

    @Test
    fun otherMethodsAnswerAsTheyShould() {
        host.call("initialize", null)
        // Replies come wrapped in a one-element list, and a null inside means success with no
        // value. An unknown method gets no envelope at all, so its reply is null.
        assertEquals(listOf(null), host.call("showMissedCallNotification", mapOf("id" to "c2", "theme" to "katherine")))
        val missed = manager.activeNotifications.single().notification
        // The title comes from the session's theme, not from its id.
        assertEquals("Katherine", missed.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.missed_call), missed.extras.getString(Notification.EXTRA_SUB_TEXT))
        // With no push token available, the reply holds an empty string.
        assertEquals(listOf(""), host.call("getCallkitPushToken", null))
        assertNull(host.call("whatever", null))

        // endCall without arguments still reports an event. Its data carries a generated id of 36
        // characters, since none was given.
        host.call("endCall", null)
        val id = (lastEvent()["data"] as Map<*, *>)["id"] as String
        assertEquals(36, id.length)
    }

    @Test
    fun sessionsAreTheirIdAndMapTheirTheme() {
        // Equality and hashCode follow the id alone: one id with different themes gives equal
        // sessions, and hashCode equals idHash.
        assertEquals(Session("a", "max"), Session("a", "chuck"))
        assertEquals(Session("a", null).hashCode(), Session("a", "katherine").idHash)
        assertNotEquals(Session("a", null).idHash, Session("a", null).missedHash)
        // Two sessions built from empty bundles are never equal.
        assertNotEquals(Session(Bundle()), Session(Bundle()))
        assertEquals(Session("a", "katherine").toMap(), Session(Session("a", "katherine").toBundle()).toMap())
        // A bundle round trip keeps both fields. Reading from a map drops a theme that is not a
        // string, so 3 becomes null.
        assertEquals(mapOf("id" to "a", "theme" to null), Session(mapOf("id" to "a", "theme" to 3)).toMap())
        // Each known theme maps to its own symbol drawable and name string. An unknown or null
        // theme falls back to one shared default pair.
        assertEquals(R.drawable.symbol_katherine, Session("a", "katherine").themeMode)
        assertEquals(R.string.app_symbol_chuck, Session("a", "chuck").themeStyle)
        assertEquals(R.drawable.symbol_max, Session("a", "other").themeMode)
        assertEquals(R.string.app_symbol_max, Session("a", null).themeStyle)
    }

    /**
     * The screen is locked first, for the reason given at lockScreen. A null bundle builds the
     * activity with no session extra at all.
     */
    private fun screen(data: Bundle?) = lockScreen().let {
        Robolectric.buildActivity(IncomingActivity::class.java, Intent(app, IncomingActivity::class.java).apply {
            if (data != null) putExtra(ExtraKey.Key.value, data)
        }).setup().get()
    }

    @Test
    fun incomingScreenShowsTheCallerAndAnswers() {
        val declined = screen(session.toBundle())
        assertEquals("Chuck", declined.findViewById<TextView>(CallkitIds.titleText).text.toString())
        assertEquals(R.drawable.symbol_chuck, shadowOf(declined.findViewById<ImageView>(CallkitIds.iconImage).drawable).createdFromResId)
        // Back is swallowed while the call rings, so the screen stays open.
        declined.onBackPressedDispatcher.onBackPressed()
        assertFalse(declined.isFinishing)
        // Decline broadcasts its action and closes the screen.
        declined.findViewById<android.view.View>(CallkitIds.declineButton).performClick()
        assertEquals(CallActions.Decline.actionName, shadowOf(app).broadcastIntents.last().action)
        assertTrue(declined.isFinishing)

        val accepted = screen(session.toBundle())
        accepted.findViewById<android.view.View>(CallkitIds.acceptButton).performClick()
        // Accepting may start more than one activity, so the next two started are read and
        // CallAcceptActivity must be among them.
        val opened = listOf(shadowOf(app).nextStartedActivity, shadowOf(app).nextStartedActivity).mapNotNull { it?.component?.className }
        assertTrue(opened.contains(CallAcceptActivity::class.java.name))
        assertTrue(accepted.isFinishing)
    }

    @Test
    fun incomingScreenClosesOnTimeoutOnConsumedAndWithoutASession() {
        // Without a session the screen finishes during setup.
        assertTrue(screen(null).isFinishing)

        val waiting = screen(session.toBundle())
        // Idling moves the main looper's clock. At 34 s the screen is still open, and 2 s later
        // its timeout has closed it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(34))
        assertFalse(waiting.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(waiting.isFinishing)

        val consumed = screen(session.toBundle())
        // The same consumed broadcast that answers send closes a screen that is still open.
        app.sendBroadcast(IncomingActivity.createConsumedIntent(app))
        AppHost.drain()
        assertTrue(consumed.isFinishing)
    }

    @Test
    fun acceptActivityReportsTheAcceptAndCloses() {
        // Building the accept activity from the Accept action's intent is enough: it broadcasts
        // Accept and finishes.
        val accept = Robolectric.buildActivity(CallAcceptActivity::class.java, CallActions.Accept.activityIntent(app, session.toBundle())).setup().get()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == CallActions.Accept.actionName })
        assertTrue(accept.isFinishing)
    }
}
