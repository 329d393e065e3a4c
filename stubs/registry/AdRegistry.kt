// Stand-in for the ad SDK core (not served): the ads' web views by transaction id, where loading leaves them and showing finds them.
package registry

import android.webkit.WebView

object AdRegistry {
    private val views = HashMap<String, WebView>()

    @JvmStatic fun put(txId: String, view: WebView) {
        views[txId] = view
    }

    @JvmStatic fun get(txId: String): WebView? = views[txId]

    @JvmStatic fun release(txId: String) {
        views.remove(txId)
    }
}
