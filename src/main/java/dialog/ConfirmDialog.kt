/*
 * A confirmation dialog whose settings are plain fields, filled in by the showConfirmDialog
 * extension before the dialog is shown.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenrenia.mcare.R

/**
 * Asks to confirm: the callback gets true on confirm, false on cancel.
 */
class ConfirmDialog : DialogFragment() {
    var message = ""
    /**
     * A value of 0 shows no icon.
     */
    var iconRes = 0
    var confirmText = ""
    var callback: ((Any?) -> Unit)? = null

    /**
     * Closing the dialog with Back or by tapping outside invokes neither button, so the callback
     * is not called.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(iconRes)
            .setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> callback?.invoke(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback?.invoke(false) }
            .create()
}

/**
 * Creates the dialog, copies the arguments into its fields and shows it on this manager under a
 * fixed tag.
 */
fun FragmentManager.showConfirmDialog(message: String, iconRes: Int, confirmText: String, callback: (Any?) -> Unit) {
    ConfirmDialog().also {
        it.message = message
        it.iconRes = iconRes
        it.confirmText = confirmText
        it.callback = callback
    }.show(this, "ConfirmDialog")
}
