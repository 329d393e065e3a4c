/*
 * Plays the device's default ringtone in a loop and, unless the ringer is silent, vibrates in a
 * repeating pattern. Each start command restarts both, first stopping anything left from an
 * earlier start. Both run until the service is destroyed, which stops them. The service cannot be
 * bound.
 */
package com.zenrenia.mcare_callkit

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

class CallkitRingtoneService : Service() {
    private var ringtonePlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var audioManager: AudioManager? = null

    private fun startRingtone() {
        try {
            // Stopping and releasing the previous player keeps repeated start commands from
            // leaking players or playing two ringtones at once.
            ringtonePlayer?.stop()
            ringtonePlayer?.release()

            ringtonePlayer = MediaPlayer()

            ringtonePlayer?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build()
            )
            val ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_RINGTONE
            )

            // A file descriptor is tried first, and use closes it once the data source is set. If
            // none opens, the player reads the Uri directly.
            val fd = applicationContext.contentResolver.openAssetFileDescriptor(ringtoneUri, "r")

            if (fd != null) {
                fd.use { ringtonePlayer?.setDataSource(it) }
            } else {
                ringtonePlayer?.setDataSource(applicationContext, ringtoneUri)
            }

            ringtonePlayer?.prepare()
            // Looping keeps the ring going until onDestroy stops it.
            ringtonePlayer?.isLooping = true
            ringtonePlayer?.start()
        } catch (e: Exception) {
            // A failure here is only printed, so vibration still starts after it.
            e.printStackTrace()
        }
    }

    private fun startVibration() {
        try {
            vibrator?.cancel()

            // From Android 12 the vibrator comes from VibratorManager; older versions use the
            // plain vibrator service.
            vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vm.defaultVibrator
            } else {
                getSystemService(VIBRATOR_SERVICE) as Vibrator
            }

            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

            // A silent ringer mode skips vibration, but the ringtone set up above still plays.
            if (audioManager?.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                // The pattern is 0 ms wait, 1000 ms on, 1000 ms off. Repeat index 0 loops it from
                // the start until cancel() is called.
                val pattern = longArrayOf(0, 1000, 1000)
                vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startRingtone()
        startVibration()
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts ringing.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        ringtonePlayer?.stop()
        ringtonePlayer?.release()
        vibrator?.cancel()
    }
}
