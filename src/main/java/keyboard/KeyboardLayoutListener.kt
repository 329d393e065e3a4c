/*
 * Runs on every layout pass of the watched tree and writes the detector's visibility value only
 * when it changes.
 */
package keyboard

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.zenrenia.mcare.support.KeyboardDetector

/**
 * Tells the detector whether the keyboard is open: it is when the visible height is well below
 * the screen's.
 */
class KeyboardLayoutListener(private val detector: KeyboardDetector) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val root = detector.rootView ?: return
        if (detector.screenHeight <= 0) return
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }.height()
        // The keyboard counts as open when more than 15% of the screen is hidden; on a 2000 px
        // screen, that means a visible height below 1700 px.
        val open = detector.screenHeight - visible > detector.screenHeight * 0.15
        if (detector.keyboardVisibility.value != open) detector.keyboardVisibility.value = open
    }
}
