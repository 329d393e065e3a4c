// Stand-in for the ad SDK core (not served): runs its tasks, one after another, on the main thread.
package concurrency

import android.os.Handler
import android.os.Looper
import android.util.Log

class TaskScope(private val owner: Class<*>) {
    fun launch(task: () -> Any?) {
        Handler(Looper.getMainLooper()).post {
            try {
                task()
            } catch (e: Exception) {
                Log.w(owner.simpleName, "task failed", e)
            }
        }
    }
}
