/*
 * Callbacks from the navigation bar to its screen; only reselection has a default, which ignores
 * it.
 */
package navigation

/**
 * What the navigation bar asks of its screen.
 */
interface NavChangeListener {
    /** Show this page. */
    fun onNavigate(index: Int)

    fun onBack()

    /** The centre button: open the support sheet. */
    fun onSupport()

    /** The active page's icon was tapped again. */
    fun onSelectedAgain() {}
}
