/*
 * A bottom sheet with one button, which closes the sheet and then runs the optional onPick
 * callback set by its host.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.zenrenia.mcare.R

/**
 * Asks a new user to add a first pill.
 */
class LandingSheet : BottomSheetDialogFragment() {
    var onPick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_landing, container, false).apply {
            findViewById<MaterialButton>(R.id.landing_sheet_pick).setOnClickListener {
                // dismiss() only queues the removal, so onPick still runs within this click; with
                // no callback set, the button just closes the sheet.
                dismiss()
                onPick?.invoke()
            }
        }
}
