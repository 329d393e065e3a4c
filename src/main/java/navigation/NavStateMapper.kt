package navigation

import com.zenrenia.mcare.R

/**
 * Turns navigation icon view ids into page indexes; only the two page icons map to a page.
 */
object NavStateMapper {
    /** The page of a navigation icon: reminders 0, history 1; -1 for anything else. */
    fun toPosition(resId: Int): Int = when (resId) {
        R.id.navigation_scrollable_icon_reminder -> 0
        R.id.navigation_scrollable_icon_history -> 1
        else -> -1
    }
}
