/*
 * Smooth-scrolls the activity's recyclerView to the position captured when this listener was made.
 */
package themes

import android.view.View
import com.zenrenia.mcare.view.landing.LandingActivity

/**
 * Brings the tapped carousel item to the centre.
 */
class ThemeItemClickListener(private val activity: LandingActivity, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.recyclerView.smoothScrollToPosition(position)
    }
}
