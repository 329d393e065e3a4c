/*
 * Lists the user's name, the selected character and the notification state as three lines. The
 * text is rebuilt on every resume, so changes made while the page was hidden show when it returns.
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
import common.CharacterTheme

/**
 * Page 1: the current name, character and notification setting.
 */
class SettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_page, container, false)

    override fun onResume() {
        super.onResume()
        // Each line is a formatted string resource. The character line gets its name from
        // nameResource, and the notification flag picks either the on or the off string.
        requireView().findViewById<TextView>(R.id.page_text).text = listOf(
            getString(R.string.main_settings_name, AppState.userName),
            getString(R.string.main_settings_character, getString(CharacterTheme.selected.nameResource())),
            getString(R.string.main_settings_notification, getString(if (AppState.notificationEnabled) R.string.on else R.string.off)),
        ).joinToString("\n")
    }
}
