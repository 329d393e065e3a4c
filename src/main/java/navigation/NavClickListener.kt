/*
 * Routes navigation bar clicks according to the case given at construction.
 */
package navigation

import android.view.View
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.widget.ScrollableNavigation

/**
 * The navigation bar's clicks: case 0 the reminder icon, case 1 the centre button.
 */
class NavClickListener(private val navigation: ScrollableNavigation, private val case: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (case) {
            0 -> navigation.navigateTo(R.id.navigation_scrollable_icon_reminder)
            // The centre button passes navigateTo the plain value 1 rather than an icon view id.
            1 -> navigation.navigateTo(1)
        }
    }
}
