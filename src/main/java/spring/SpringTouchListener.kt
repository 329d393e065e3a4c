/*
 * ACTION_DOWN starts the shared reduce animator. ACTION_UP or ACTION_CANCEL cancels it, then
 * builds two new SpringAnimations that carry the first and second properties of the constructor's
 * view back to 1f. The touched v is not used.
 */
package spring

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * Shrinks the view while pressed, and springs it back on release.
 */
class SpringTouchListener(
    private val reduce: AnimatorSet,
    private val view: View,
    private val first: DynamicAnimation.ViewProperty,
    private val second: DynamicAnimation.ViewProperty,
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> reduce.start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cancel leaves the properties at their current values, so the springs start from
                // the partly shrunk scale.
                reduce.cancel()
                SpringAnimation(view, first, 1f).start()
                SpringAnimation(view, second, 1f).start()
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false
    }
}
