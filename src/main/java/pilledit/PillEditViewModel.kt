/*
 * An activity-scoped holder, so both editor pages read and change the same Pill instance through
 * one LiveData.
 */
package pilledit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.Pill

/**
 * The pill being edited, shared by the editor's pages.
 */
class PillEditViewModel : ViewModel() {
    @JvmField val pillData = MutableLiveData<Pill?>()

    fun setPill(pill: Pill) {
        pillData.value = pill
    }
}
