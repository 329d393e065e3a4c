/*
 * On each broadcast it receives, posts a maximum-priority notification showing the app name and a
 * termination message. Tapping the notification opens MainActivity in a fresh task and dismisses
 * the notification. The notification always uses id 0, so each new one replaces the one before.
 */
package com.zenrenia.mcare

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zenrenia.mcare.view.main.MainActivity

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val openApp: Intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. FLAG_MUTABLE is
        // added only on Android 12 and later, where a mutability flag must be given.
        val contentIntent = PendingIntent.getActivity(
            context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )

        val notification = NotificationCompat.Builder(context,
            "com.zenrenia.mcare.ncn.flutter.notify"
        )
            .setSmallIcon(R.drawable.ic_stat_notification_max)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_stat_notification_max))
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.termination_message))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        val manager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling id 0 first means the notification is posted anew rather than updated in
        // place.
        manager.cancel(0)
        manager.notify(0, notification)
    }
}
