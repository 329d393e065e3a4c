/*
 * Extends the linear snap helper with a scroll listener: once scrolling stops, it finds the
 * snapped child and reports that child's adapter position to the optional listener.
 */
package carousel

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest the centre, and tells the listener which one it came to rest on.
 */
class CarouselSnapHelper : LinearSnapHelper() {
    @JvmField var listener: SnapListener? = null

    private val idleListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the idle state counts, so drags and fling settling report nothing until the
            // view has stopped.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val layoutManager = recyclerView.layoutManager ?: return
            val view = findSnapView(layoutManager) ?: return
            // With no listener set, the snap still happens but no one is told of it.
            listener?.onSnapped(layoutManager.getPosition(view))
        }
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(idleListener)
    }
}
