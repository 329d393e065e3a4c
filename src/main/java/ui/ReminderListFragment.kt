/*
 * Shows the reminders as one text block. Each resume reads the reminders collection under the
 * current user's document and writes one "time  name" line per reminder. When there are none, it
 * writes a fixed message instead.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenrenia.mcare.R
import common.AppState
import model.ReminderMessage

/**
 * Page 0: the user's reminders, read afresh from the store each time the page shows.
 */
class ReminderListFragment : Fragment() {
    /**
     * Bound in onCreateView, which runs before onResume, so the success callback always finds it
     * set.
     */
    private lateinit var list: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_page, container, false).also { list = it.findViewById(R.id.page_text) }

    override fun onResume() {
        super.onResume()
        // The query runs again on every resume. Each document's data map becomes a
        // ReminderMessage, and the lines follow the time field rather than the query's order.
        AppState.getFirestore().collection(AppState.usersCollection).document(AppState.userId)
            .collection(AppState.remindersCollection).get()
            .addOnSuccessListener { result ->
                val reminders = result.documents.map { ReminderMessage(it.data) }.sortedBy { it.time }
                if (reminders.isEmpty()) list.setText(R.string.main_no_reminders)
                else list.text = reminders.joinToString("\n") { "${it.time}  ${it.name}" }
            }
    }
}
