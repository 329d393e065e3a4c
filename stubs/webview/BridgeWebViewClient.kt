// Stand-in for the ad SDK core (not served): the web view client an ad's page is loaded with.
package webview

import android.webkit.WebViewClient

open class BridgeWebViewClient : WebViewClient()
