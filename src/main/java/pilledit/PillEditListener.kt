/*
 * The editor's host must implement this, because both pages cast their activity to it.
 */
package pilledit

interface PillEditListener {
    /** The info page is filled in: go to the time page. */
    fun onNextStep()

    /** The time is picked: save. */
    fun onCompleteTime()
}
