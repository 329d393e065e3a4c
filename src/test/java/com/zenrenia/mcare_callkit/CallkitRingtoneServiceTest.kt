package com.zenrenia.mcare_callkit

import android.content.Context
import android.media.AudioManager
import android.os.Vibrator
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import host.AppRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class CallkitRingtoneServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))

    @Test
    fun vibratesWithItsRepeatingWaveformUntilDestroyed() {
        val controller = Robolectric.buildService(CallkitRingtoneService::class.java).create().startCommand(0, 1)
        assertTrue(vibrator.isVibrating)
        assertArrayEquals(longArrayOf(0, 1000, 1000), vibrator.pattern)
        assertEquals(0, vibrator.repeat)
        controller.destroy()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun staysStillInSilentMode() {
        context.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        Robolectric.buildService(CallkitRingtoneService::class.java).create().startCommand(0, 1)
        assertFalse(vibrator.isVibrating)
    }
}
