// Stand-in for the ad SDK core (not served): opens an ad's link.
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.DebugLog

object UrlOpener {
    private val logger = DebugLog("UrlOpener")

    @JvmStatic fun open(context: Context, url: String) {
        if (url.isEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            logger.d("cannot open $url: $e")
        }
    }
}
