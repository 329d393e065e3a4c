/*
 * A callback with one method, usable as a lambda, that receives the position a carousel snapped
 * to.
 */
package carousel

fun interface SnapListener {
    /** The carousel came to rest with this adapter position in the centre. */
    fun onSnapped(position: Int)
}
