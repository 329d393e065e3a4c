/*
 * Counts down the given milliseconds, then finishes the activity; the one-second ticks do nothing.
 */
package ui

import android.app.Activity
import android.os.CountDownTimer

/**
 * Closes the alarm screen when its time is up.
 */
class SnoozeTimer(private val activity: Activity, millis: Long) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.finish()
    }
}
