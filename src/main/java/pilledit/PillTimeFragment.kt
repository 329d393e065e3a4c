/*
 * An editor page that reads a 24-hour time from the picker and, on Done, replaces the pill's times
 * with that one time before asking the host to save.
 */
package pilledit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.widget.BaseTimePicker

/**
 * Page 1: the time of the reminder; Done saves the pill.
 */
class PillTimeFragment : Fragment() {
    private val viewModel: PillEditViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pill_time, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val picker = view.findViewById<BaseTimePicker>(R.id.pill_time_picker)
        picker.setIs24HourView(true)
        view.findViewById<MaterialButton>(R.id.pill_button_done).setOnClickListener {
            // Without a pill nothing is stored, but the host is still told to save.
            viewModel.pillData.value?.times?.apply {
                clear()
                // The picker's minute is multiplied by its interval: hour 8 with a minute value of
                // 3 at interval 5 gives "08:15".
                add(String.format("%02d:%02d", picker.hour, picker.minute * picker.interval))
            }
            (activity as PillEditListener).onCompleteTime()
        }
    }
}
