/*
 * Callbacks that a carousel sends to its host about layout and scrolling.
 */
package carousel

interface CarouselListener {
    /** The carousel's first layout is done. */
    fun onLayoutComplete()

    /** The last items are in view. */
    fun onNearEnd()
}
