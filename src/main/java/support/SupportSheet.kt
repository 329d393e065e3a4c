/*
 * Builds a vertical list with one text row per Option. A tap dismisses the sheet and then passes
 * that option to host, which the showing screen has to set.
 */
package support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrenia.mcare.R

/**
 * The support menu: one row an option, each handed to the host.
 */
class SupportSheet : BottomSheetDialogFragment() {
    /**
     * Declaration order is the order of the rows, and label is the string resource each row shows.
     */
    enum class Option(val label: Int) {
        Pill(R.string.support_pill),
        Notify(R.string.support_notify),
        Logout(R.string.support_logout),
        Twitter(R.string.support_twitter),
        Feedback(R.string.support_feedback),
    }

    /**
     * While host is null, a tap only dismisses the sheet.
     */
    var host: SupportSheetListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = inflater.inflate(R.layout.sheet_support, container, false) as LinearLayout
        Option.entries.forEach { option ->
            val row = inflater.inflate(R.layout.item_support, rows, false) as TextView
            row.setText(option.label)
            row.setOnClickListener {
                dismiss()
                host?.handleMenuAction(option)
            }
            rows.addView(row)
        }
        return rows
    }
}
