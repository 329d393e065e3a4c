// Stand-in for the ad SDK core (not served): the bridge between an ad's web view and its page.
package bridge

import android.webkit.WebViewClient

interface WebBridge {
    fun attachClient(client: WebViewClient)
    fun detach()
    fun release()
}
