/*
 * Builds the reminder alarm notification and provides the channel ids, action and extra keys
 * shared with other code. The ids are built lazily from the package name, so the context is needed
 * only on first use. createNotification wraps an AlarmActivity launch that carries the reminder in
 * one pending intent, used both for taps and as the full-screen intent.
 */
package common

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.zenrenia.mcare.McareApp
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.main.AlarmActivity
import model.ReminderMessage

/**
 * Channel ids, extra keys and the reminder notification.
 */
object NotificationHelper {
    val mainChannel = lazy { McareApp.context.packageName + ".ncn.flutter.notify" }
    val callChannel = lazy { McareApp.context.packageName + ".ncn.flutter.call" }
    @JvmField val snoozeAction = lazy { McareApp.context.packageName + ".action.SNOOZE" }
    /**
     * Vibrator timings in milliseconds: wait 0, buzz 500, pause 250, buzz 500.
     */
    val vibrationPattern = longArrayOf(0, 500, 250, 500)

    @JvmStatic fun getAlarmExtraKey() = "alarm_call"

    @JvmStatic fun getBundleKey() = "reminder_bundle"

    @JvmStatic fun getMessageKey() = "reminder_message"

    /**
     * The reminder's notification on the selected character's channel; its full-screen intent
     * opens AlarmActivity with the reminder.
     */
    @JvmStatic fun createNotification(message: ReminderMessage): Notification {
        val context = McareApp.context
        val character = CharacterTheme.selected
        // The first character uses the base channel id, and any other appends its key after a dot,
        // so a character with key k gets the base id followed by ".k".
        val channel = if (character.ordinal == 0) mainChannel.value else "${mainChannel.value}.${character.key}"
        val alarm = Intent(context, AlarmActivity::class.java)
            .putExtra(getAlarmExtraKey(), message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The request code is the hash of the reminder id, so each reminder keeps its own pending
        // intent and UPDATE_CURRENT replaces its extras.
        val pendingIntent = PendingIntent.getActivity(context, message.getNotificationId(), alarm,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_notification_max)
            .setContentTitle(context.getString(character.nameResource()))
            .setContentText(message.name)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVibrate(vibrationPattern)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setAutoCancel(true)
            .build()
    }
}
