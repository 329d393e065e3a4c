/*
 * A click listener whose case picks the action; case 2 casts its target to the alarm screen, and
 * any other case does nothing.
 */
package listener

import android.content.Intent
import android.view.View
import com.zenrenia.mcare.core.SnoozeService
import com.zenrenia.mcare.view.main.AlarmActivity

/**
 * The decline clicks.
 */
class DeclineClickListener(private val target: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (case) {
            // alarm: declined, stop the snooze and close
            2 -> {
                val activity = target as AlarmActivity
                // If no snooze service is running, this stop call has no effect.
                activity.stopService(Intent(activity, SnoozeService::class.java))
                activity.finish()
            }
        }
    }
}
