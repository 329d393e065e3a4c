/*
 * Checks the ringing service using Robolectric's media player and vibrator shadows. Once started,
 * it must loop the device's default ringtone and vibrate on a repeating pattern until it is
 * destroyed. It must stay still when the ringer is silenced. The create listener collects every
 * player the service builds, so the test can reach a player it never receives directly.
 */
package com.zenrenia.mcare_callkit

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator
import com.zenrenia.mcare.R
import host.AppRunner
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AppRunner::class)
class CallkitRingtoneServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))

    @Test
    fun loopsTheDefaultRingtoneAndVibratesUntilDestroyed() {
        // The default ringtone points at one of the app's raw resources, so the shadow player has
        // a real URI to resolve. The media info provider gives every source 1000 ms of length and
        // no preparation delay, so playback can reach STARTED at once.
        val ringtone = Uri.parse("android.resource://${context.packageName}/${R.raw.notification}")
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtone)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        val controller = Robolectric.buildService(CallkitRingtoneService::class.java).create().startCommand(0, 1)
        // single() fails if the service built no player or built more than one.
        val player = players.single()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertTrue(player.isLooping)
        assertTrue(vibrator.isVibrating)
        // Android reads the pattern as alternating off and on times: no wait, 1000 ms on, 1000 ms
        // off. A repeat index of 0 loops the whole pattern from its start.
        assertArrayEquals(longArrayOf(0, 1000, 1000), vibrator.pattern)
        assertEquals(0, vibrator.repeat)

        // Destroying the service must release the player, which moves to END, and cancel the
        // vibration.
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun staysStillInSilentMode() {
        // Only the ringer mode differs from the first test, so the missing vibration comes from
        // that mode alone.
        context.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        Robolectric.buildService(CallkitRingtoneService::class.java).create().startCommand(0, 1)
        assertFalse(vibrator.isVibrating)
    }
}
