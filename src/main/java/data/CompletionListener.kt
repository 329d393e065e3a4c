/*
 * Adapts a function with no arguments to a task-completion callback; the function runs on success
 * and on failure alike, and only for case 0.
 */
package data

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Calls the function when the task completes.
 */
class CompletionListener<T>(private val fn: () -> Any?, private val case: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        when (case) {
            0 -> fn()
        }
    }
}
