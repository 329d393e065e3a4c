/*
 * Wraps one private shared-preferences file, fetched through the app context on each access, with
 * a string writer and the stored user name.
 */
package common

import android.content.Context
import android.content.SharedPreferences
import com.zenrenia.mcare.McareApp

/**
 * The app's preferences store.
 */
object AppPreferences {
    val prefs: SharedPreferences
        get() = McareApp.context.getSharedPreferences("mcare", Context.MODE_PRIVATE)

    var name: String
        get() = prefs.getString("userName", "") ?: ""
        set(value) = putString("userName", value)

    fun putString(key: String, value: String) {
        // apply() writes in the background and reports no failure.
        prefs.edit().putString(key, value).apply()
    }
}
