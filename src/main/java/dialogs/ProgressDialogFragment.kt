/*
 * A dialog whose view swings a custom drawing back and forth, driven by an endless value animator
 * that starts with the view and is cancelled when the view goes.
 */
package dialogs

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.dialog.ProgressAnimateView

/**
 * Shows the character turning while a save runs.
 */
class ProgressDialogFragment : DialogFragment() {
    private var animator: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<ProgressAnimateView>(R.id.progress_view)
        // Each 600 ms pass runs from -20 to 20 and then reverses, so one full swing there and back
        // takes 1.2 s.
        animator = ValueAnimator.ofFloat(-20f, 20f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                progress.setRotateAngle(it.animatedValue as Float)
                // The view is invalidated on every frame so that the new angle is drawn.
                progress.invalidate()
            }
            start()
        }
    }

    override fun onDestroyView() {
        // Cancelling before the view is torn down stops the updates from redrawing a view that has
        // already gone.
        animator?.cancel()
        super.onDestroyView()
    }
}
