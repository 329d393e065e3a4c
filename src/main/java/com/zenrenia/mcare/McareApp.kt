/*
 * Sets up process-wide state when the application starts. It stores itself and the analytics
 * instance in companion fields that other code reads statically, then registers four
 * high-importance notification channels, and finally applies theme styles. Three channels share
 * one base id from NotificationHelper.mainChannel, two of them with a suffix, and each plays its
 * own bundled raw sound and shows a badge. The fourth uses the call channel id and the device's
 * default ringtone. All four use green lights, the shared vibration pattern and public lockscreen
 * visibility.
 */
package com.zenrenia.mcare

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase
import common.NotificationHelper
import styles.ThemeStyles

class McareApp : Application() {
    companion object {
        /**
         * Assigned in onCreate; like context, reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var analytics: FirebaseAnalytics
        /**
         * Holds the Application instance for the whole process; AppHolder.getContext returns it,
         * so every call to it below depends on the assignment at the start of onCreate.
         */
        lateinit var context: McareApp
    }

    object AppHolder {
        fun getContext() = context
    }

    override fun onCreate() {
        super.onCreate()
        // This must come first, because every AppHolder.getContext() call in the channel setup
        // reads this field and an unassigned lateinit would throw.
        context = this
        analytics = Firebase.analytics

        val mainId = NotificationHelper.mainChannel.value

        // Each channel name joins two string resources with a space: the default label, then the
        // channel's symbol. Creating a channel whose id already exists keeps that channel's
        // existing sound and vibration settings, so edits to these blocks only reach existing
        // installs under a new id.
        NotificationChannel(
            mainId,
            AppHolder.getContext().getString(R.string._aos_ncn_default) + " " + AppHolder.getContext().getString(R.string.app_symbol_max),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setShowBadge(true)
            // The sound is a raw resource addressed by an android.resource URI built from the
            // package name and the resource's integer id.
            setSound(
                Uri.parse(
                    "android.resource://${AppHolder.getContext().packageName}/${R.raw.notification}"
                ),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            // The same vibration pattern from NotificationHelper is used by all four channels.
            vibrationPattern = NotificationHelper.vibrationPattern
            // VISIBILITY_PUBLIC lets the full notification content show on the lock screen.
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }.also { channel ->
            (AppHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }

        // This is the same setup as the main channel except for the id, the name symbol and the
        // raw sound. The id appends .katherine to the main id, so a main id m gives m.katherine.
        NotificationChannel(
            "$mainId.katherine",
            AppHolder.getContext().getString(R.string._aos_ncn_default) + " " + AppHolder.getContext().getString(R.string.app_symbol_katherine),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setShowBadge(true)
            setSound(
                Uri.parse(
                    "android.resource://${AppHolder.getContext().packageName}/${R.raw.katherine}"
                ),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            vibrationPattern = NotificationHelper.vibrationPattern
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }.also { channel ->
            (AppHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }

        // This is the third variant of the main channel, with the .chuck suffix and its own name
        // symbol and sound.
        NotificationChannel(
            "$mainId.chuck",
            AppHolder.getContext().getString(R.string._aos_ncn_default) + " " + AppHolder.getContext().getString(R.string.app_symbol_chuck),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            setShowBadge(true)
            setSound(
                Uri.parse(
                    "android.resource://${AppHolder.getContext().packageName}/${R.raw.chuck}"
                ),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            vibrationPattern = NotificationHelper.vibrationPattern
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }.also { channel ->
            (AppHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }

        // Unlike the other three, this channel does not call setShowBadge. It plays the device's
        // default ringtone instead of a bundled sound.
        NotificationChannel(
            NotificationHelper.callChannel.value,
            AppHolder.getContext().getString(R.string._aos_ncn_call),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            // USAGE_NOTIFICATION_RINGTONE classes the sound as a ringtone for volume and routing,
            // matching the ringtone URI.
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            vibrationPattern = NotificationHelper.vibrationPattern
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }.also { channel ->
            (AppHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }

        // Called last, after context has been assigned and all channels are registered.
        ThemeStyles.applyStyles()
    }
}
