/*
 * An editor page that prefills from the shared pill, checks the name on Next, writes the name into
 * the pill and then hands control to the host activity.
 */
package pilledit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.widget.ButtonPillOption

/**
 * Page 0: the pill's name and dose; Next goes on once there is a name.
 */
class PillInfoFragment : Fragment() {
    private val viewModel: PillEditViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pill_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val nameInput = view.findViewById<EditText>(R.id.pill_name_input)
        val dose = view.findViewById<ButtonPillOption>(R.id.pill_option_dose)
        // Nothing is prefilled when no pill has been set yet.
        viewModel.pillData.value?.let { pill ->
            nameInput.setText(pill.name)
            dose.value = pill.dose.toString()
        }
        view.findViewById<MaterialButton>(R.id.pill_button_next).setOnClickListener {
            // Because of trimming, a name made only of spaces counts as empty and is rejected,
            // with the hint shown as the field's error.
            val name = nameInput.text.toString().trim()
            if (name.isEmpty()) {
                nameInput.error = getString(R.string.pill_name_hint)
                return@setOnClickListener
            }
            // The pill is changed in place without setting the LiveData, so its observers are not
            // notified.
            viewModel.pillData.value?.name = name
            (activity as PillEditListener).onNextStep()
        }
    }
}
