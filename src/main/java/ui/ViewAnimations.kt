/*
 * The shake moves the view sideways by shrinking offsets of 25, 15 and 6 pixels over 400 ms.
 */
package ui

import android.animation.ObjectAnimator
import android.view.View

object ViewAnimations {
    /** A short sideways shake, to refuse an input. */
    fun shake(view: View) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
            .setDuration(400)
            .start()
    }
}
