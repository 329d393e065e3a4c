/*
 * A posted task whose case picks the UI work: case 1 shows the given dialog through the activity's
 * fragment manager, and any other case does nothing.
 */
package runnables

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Runnables posted to the UI thread, one case each.
 */
class IndexedRunnable(private val case: Int, private val dialog: DialogFragment, private val activity: FragmentActivity) : Runnable {
    override fun run() {
        when (case) {
            // the save's progress dialog
            1 -> dialog.show(activity.supportFragmentManager, "ProgressDialog")
        }
    }
}
