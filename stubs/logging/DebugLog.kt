// Stand-in for the ad SDK core (not served): its log.
package logging

import android.util.Log

class DebugLog(private val tag: String) {
    fun d(message: String) {
        Log.d(tag, message)
    }
}
