/*
 * Spaces carousel items horizontally by padding both sides of each one.
 */
package carousel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Half the spacing on each side of an item, so neighbours stand a whole spacing apart.
 */
class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With a spacing of 20, each side gets 10, so two items stand 20 apart and the first and
        // last keep 10 at the edges.
        outRect.left = spacing / 2
        outRect.right = spacing / 2
    }
}
