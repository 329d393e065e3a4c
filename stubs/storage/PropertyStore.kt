// Stand-in for the ad SDK core (not served): its stored properties.
package storage

import android.content.Context
import android.content.SharedPreferences

class PropertyStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("adrop_properties", Context.MODE_PRIVATE)

    fun sessionStartTime(): Long = prefs.getLong("adrop_session_start_time", 0L)

    fun saveSessionStartTime(time: Long) {
        prefs.edit().putLong("adrop_session_start_time", time).apply()
    }
}
