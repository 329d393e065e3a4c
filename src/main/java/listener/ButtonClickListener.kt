/*
 * One click listener shared by several buttons: the case chosen at construction decides which
 * screen the untyped target is cast to and what the click does. A target of the wrong type for its
 * case throws when clicked, and an unknown case does nothing.
 */
package listener

import android.content.Intent
import android.view.View
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.landing.LandingActivity
import com.zenrenia.mcare.view.landing.NameActivity
import com.zenrenia.mcare.view.main.AlarmActivity
import com.zenrenia.mcare.view.main.MainActivity
import com.zenrenia.mcare.view.widget.ScrollableNavigation
import styles.ThemeStyles

/**
 * The app's button clicks, one case each.
 */
class ButtonClickListener(private val target: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (case) {
            // landing: keep the chosen character, then ask for the name
            1 -> {
                val activity = target as LandingActivity
                // The chosen theme is applied before the name screen opens, and the landing screen
                // stays in the back stack.
                ThemeStyles.applyTheme(activity.selectedTheme, true)
                activity.startActivity(Intent(activity, NameActivity::class.java))
            }
            // alarm: accepted, open the app
            2 -> {
                val activity = target as AlarmActivity
                activity.startActivity(Intent(activity, MainActivity::class.java))
                // The alarm screen finishes after starting the main screen, so Back does not
                // return to it.
                activity.finish()
            }
            // navigation bar: the history page
            8 -> (target as ScrollableNavigation).navigateTo(R.id.navigation_scrollable_icon_history)
        }
    }
}
