/*
 * Covers the push-to-alarm path. A data message to MessagingService starts SnoozeService with a
 * parsed ReminderMessage. SnoozeService posts a foreground notification whose full-screen intent
 * opens AlarmActivity, which can accept, decline or time out. Helpers push a message and pop the
 * next started service, so the checks see services in start order. Token handling and the
 * termination notice are checked against preferences, Firestore and the notification manager.
 */
package com.zenrenia.mcare.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonSyntaxException
import com.zenrenia.mcare.AlarmReceiver
import com.zenrenia.mcare.R
import com.zenrenia.mcare.core.SnoozeService
import com.zenrenia.mcare.view.main.AlarmActivity
import com.zenrenia.mcare.view.main.MainActivity
import common.AppPreferences
import common.AppState
import common.CharacterTheme
import common.NotificationHelper
import host.AppRunner
import host.freshInstall
import host.lockScreen
import model.ReminderMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppRunner::class)
class PushAlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance; JUnit makes a new instance for each test, so no service object
     * carries over between tests.
     */
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()
    /**
     * Fixture whose id follows the pillId_HHmm form used for reminder documents.
     */
    private val reminder = ReminderMessage(mapOf("id" to "p1_0800", "pillId" to "p1", "name" to "Aspirin", "time" to "08:00"))

    @Before
    fun setUp() = freshInstall()

    private fun push(data: Map<String, String>) = service.onMessageReceived(RemoteMessage.Builder("to").setData(data).build())

    /**
     * Pops the next started service, if there is one, and checks that it is SnoozeService. It then
     * reads the ReminderMessage from the bundle extra; it returns null when nothing was started.
     */
    private fun startedReminder(): ReminderMessage? = shadowOf(app).nextStartedService?.let {
        assertEquals(SnoozeService::class.java.name, it.component!!.className)
        it.getBundleExtra(NotificationHelper.getBundleKey())!!.getSerializable(NotificationHelper.getMessageKey(), ReminderMessage::class.java)
    }

    @Test
    fun snoozePushStartsTheSnoozeWithItsReminder() {
        push(mapOf("action" to NotificationHelper.snoozeAction.value, "reminder" to """{"id":"r1","name":"Aspirin"}"""))
        val started = startedReminder()!!
        assertEquals("r1", started.id)
        assertEquals("Aspirin", started.name)
        // This push has no action key, yet a service still starts, so a reminder without an action
        // is handled like a snooze.
        push(mapOf("reminder" to """{"id":"r2"}"""))
        assertEquals("r2", startedReminder()!!.id)
    }

    @Test
    fun reminderJsonKeepsItsTypes() {
        // JSON numbers without a fraction come back as Long and those with one as Double. A null
        // value keeps its key, arrays become lists and nested objects become nested maps.
        push(mapOf("reminder" to """{"id":"r1","count":3,"dose":2.5,"on":true,"none":null,"list":[1,"a"],"nested":{"k":{"n":4}}}"""))
        val map = startedReminder()!!.toMap()
        assertEquals(3L, map["count"])
        assertEquals(2.5, map["dose"])
        assertEquals(true, map["on"])
        assertTrue(map.containsKey("none") && map["none"] == null)
        assertEquals(listOf(1L, "a"), map["list"])
        assertEquals(mapOf("k" to mapOf("n" to 4L)), map["nested"])
    }

    @Test
    fun otherActionsEmptyRemindersAndDatalessPushesStartNothing() {
        // All four pushes are dropped: one with a foreign action, one with an empty reminder
        // string, one with no reminder key and one with no data at all.
        push(mapOf("action" to "other", "reminder" to """{"id":"r1"}"""))
        push(mapOf("action" to NotificationHelper.snoozeAction.value, "reminder" to ""))
        push(mapOf("action" to NotificationHelper.snoozeAction.value))
        push(emptyMap())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun malformedOrTrailingJsonIsRefused() {
        // A truncated object, two concatenated objects and a trailing bracket must each throw
        // JsonSyntaxException out of onMessageReceived. Reaching the AssertionError means the
        // input was accepted.
        for (json in listOf("""{"id":""", """{"id":"r1"} {"id":"r2"}""", """{"id":"r1"}]""")) {
            try {
                push(mapOf("reminder" to json))
                throw AssertionError("accepted $json")
            } catch (expected: JsonSyntaxException) {
            }
        }
    }

    @Test
    fun newTokenIsKeptAndWrittenToTheUser() {
        AppState.userId = "u1"
        // The new token must end up both in preferences under "token" and in the token field of
        // the current user's document.
        service.onNewToken("t-1")
        assertEquals("t-1", AppPreferences.prefs.getString("token", null))
        assertEquals("t-1", FirebaseFirestore.getInstance().collection(AppState.usersCollection).document("u1").get().result.getString("token"))
    }

    @Test
    fun snoozeServiceShowsTheReminderOnTheCharactersChannel() {
        CharacterTheme.selected = CharacterTheme.Character.Katherine
        val intent = Intent(app, SnoozeService::class.java)
            .putExtra(NotificationHelper.getBundleKey(), Bundle().apply { putSerializable(NotificationHelper.getMessageKey(), reminder) })
        // startCommand(0, 1) delivers the intent as a started service would receive it, and the
        // shadow then has to report a foreground notification.
        val snooze = Robolectric.buildService(SnoozeService::class.java, intent).create().startCommand(0, 1).get()
        val shadow = shadowOf(snooze)
        // The foreground notification id is derived from the reminder by getNotificationId.
        assertEquals(reminder.getNotificationId(), shadow.lastForegroundNotificationId)
        val notification: Notification = shadow.lastForegroundNotification
        // The channel id is the package name plus a suffix that ends with the selected character's
        // lower-case key.
        assertEquals("${app.packageName}.ncn.flutter.notify.katherine", notification.channelId)
        // The full-screen intent must open AlarmActivity and carry the same reminder under the
        // alarm extra key.
        val alarm = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(AlarmActivity::class.java.name, alarm.component!!.className)
        assertEquals("p1_0800", (alarm.getSerializableExtra(NotificationHelper.getAlarmExtraKey(), ReminderMessage::class.java))!!.id)
    }

    @Test
    fun snoozeServiceWithoutAReminderStops() {
        // An empty intent carries no reminder, and the service must stop itself.
        val snooze = Robolectric.buildService(SnoozeService::class.java, Intent()).create().startCommand(0, 1).get()
        assertTrue(shadowOf(snooze).isStoppedBySelf)
    }

    /**
     * lockScreen runs first, so the activity is built while the device reports a locked screen.
     */
    private fun alarm() = lockScreen().let { Robolectric.buildActivity(AlarmActivity::class.java,
        Intent(app, AlarmActivity::class.java).putExtra(NotificationHelper.getAlarmExtraKey(), reminder)) }

    @Test
    fun alarmShowsTheCharacterKeepsTheReminderAndAcceptOpensTheApp() {
        CharacterTheme.selected = CharacterTheme.Character.Chuck
        val controller = alarm().setup()
        assertEquals("Chuck", controller.get().findViewById<TextView>(R.id.call_name).text.toString())
        assertEquals(R.drawable.symbol_chuck, shadowOf(controller.get().findViewById<ImageView>(R.id.call_symbol_character).drawable).createdFromResId)
        // alarmCall must survive recreation, so the reminder outlives a configuration change.
        controller.recreate()
        assertEquals("p1_0800", controller.get().alarmCall!!.id)

        // Accepting starts MainActivity and finishes the alarm screen.
        controller.get().findViewById<android.view.View>(R.id.call_accept).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun alarmDeclineStopsTheSnoozeAndTheTimerCloses() {
        val declined = alarm().setup().get()
        declined.findViewById<android.view.View>(R.id.call_decline).performClick()
        assertEquals(SnoozeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(declined.isFinishing)

        val waiting = alarm().setup().get()
        // Idling to one second before snoozeDurationMillis leaves the screen open. Two more
        // seconds pass the deadline and it finishes, which places the timeout within that window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AlarmActivity.snoozeDurationMillis - 1000))
        assertTrue(!waiting.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(waiting.isFinishing)
    }

    @Test
    fun alarmReceiverPostsTheTerminationNotice() {
        val manager = app.getSystemService(NotificationManager::class.java)
        // Two broadcasts leave a single notification with id 0, so a repeat replaces the notice
        // instead of stacking a second one.
        repeat(2) { AlarmReceiver().onReceive(app, Intent()) }
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("mCare", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.termination_message), posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(0, manager.activeNotifications.single().id)
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // The content intent opens MainActivity in a fresh task that clears any existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, open.flags)
    }
}
