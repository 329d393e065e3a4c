/*
 * One Runnable for several posted UI jobs; the case chosen at construction selects the job and the
 * type the target is cast to, and any other case does nothing.
 */
package runnables

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenrenia.mcare.view.carousel.CarouselRecyclerView
import com.zenrenia.mcare.view.landing.LandingActivity
import com.zenrenia.mcare.view.widget.ScrollableNavigation
import kotlin.math.abs
import kotlin.math.max

/**
 * The app's posted runnables, one case each.
 */
class PostedRunnable(private val target: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            // the carousel after a scroll: children shrink and fade with their distance from the centre
            3 -> {
                val carousel = target as CarouselRecyclerView
                val centre = carousel.width / 2f
                for (i in 0 until carousel.childCount) {
                    val child = carousel.getChildAt(i)
                    // Children not yet measured are skipped, which also avoids dividing by a zero
                    // width.
                    val width = child.width.takeIf { it > 0 } ?: continue
                    // Distance is measured in child widths: a child of width 300 whose centre is
                    // 150 px from the middle is 0.5 away.
                    val distance = abs((child.left + child.right) / 2f - centre) / width
                    // maxScale acts as the floor here: with scaleFactor 0.4, that child scales to
                    // 0.8 unless maxScale is larger.
                    val scale = max(carousel.maxScale, 1f - carousel.scaleFactor * distance)
                    child.scaleX = scale
                    child.scaleY = scale
                    child.alpha = max(carousel.maxAlpha, 1f - carousel.alphaFactor * distance)
                }
            }
            // the landing carousel after its first layout: Max, at position 1, to the centre, then shown
            5 -> {
                val recyclerView: RecyclerView = (target as LandingActivity).recyclerView
                recyclerView.smoothScrollToPosition(1)
                // The list becomes visible as soon as the scroll starts, not when it ends.
                recyclerView.visibility = View.VISIBLE
            }
            // the navigation bar: indicator and icons in the state of the active page
            6 -> {
                val navigation = target as ScrollableNavigation
                // Replaying a scroll at offset 0 redraws the bar as if the active page had just
                // settled.
                navigation.pageChangeCallback.onPageScrolled(navigation.activePosition, 0f, 0)
            }
        }
    }
}
