/*
 * Brings a pill's stored reminders into line with a new list, using a write batch the caller has
 * prepared, and then signals completion.
 */
package data

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch
import model.ReminderMessage

/**
 * Given the pill's stored reminders: deletes those missing from the new list in the batch,
 * commits it, then calls the function.
 */
class ReplaceRemindersListener(
    private val batch: WriteBatch,
    private val reminders: List<ReminderMessage>,
    private val fn: () -> Any?,
    private val case: Int,
) : OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        when (case) {
            0 -> {
                // Stored documents are matched to the new list by document id alone.
                val kept = reminders.map { it.id }.toSet()
                // A failed query deletes nothing, but the batch is still committed with whatever
                // it already held.
                if (task.isSuccessful) {
                    task.result.documents.filter { it.id !in kept }.forEach { batch.delete(it.reference) }
                }
                // fn runs whether the commit succeeds or fails.
                batch.commit().addOnCompleteListener { fn() }
            }
        }
    }
}
