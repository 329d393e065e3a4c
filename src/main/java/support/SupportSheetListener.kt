/*
 * Receives the option picked in the support sheet, after the sheet is dismissed.
 */
package support

interface SupportSheetListener {
    fun handleMenuAction(action: SupportSheet.Option)
}
