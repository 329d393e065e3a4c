/*
 * Gives every screen a main-thread coroutine scope and a helper that replaces the current screen
 * with another.
 */
package base

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The app's activities: each is a coroutine scope on the main thread, cancelled with it.
 */
open class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /** Opens another screen in place of this one. */
    fun navigate(cls: Class<*>) = start(this, cls)

    override fun onDestroy() {
        super.onDestroy()
        // This runs after the superclass teardown, and any coroutine still running from this
        // activity is cancelled.
        cancel()
    }

    companion object {
        @JvmStatic fun start(activity: Activity, cls: Class<*>) {
            activity.startActivity(Intent(activity, cls))
            // Finishing after starting removes this screen from the back stack, so Back skips it.
            activity.finish()
        }
    }
}
