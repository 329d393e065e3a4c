/*
 * Keeps CharacterTheme.selected in step with the "theme" preference: applyStyles reads the stored
 * key at start, and applyTheme sets a character and persists it only when save is true.
 */
package styles

import common.AppPreferences
import common.CharacterTheme

/**
 * Applies the character theme: the stored one at start, a picked one on demand.
 */
object ThemeStyles {
    @JvmStatic fun applyStyles() {
        val key = AppPreferences.prefs.getString("theme", null)
        // An unknown or absent key falls back to Max, and nothing is written back.
        applyTheme(CharacterTheme.Character.entries.find { it.key == key } ?: CharacterTheme.Character.Max, false)
    }

    @JvmStatic fun applyTheme(character: CharacterTheme.Character, save: Boolean) {
        CharacterTheme.selected = character
        if (save) AppPreferences.putString("theme", character.key)
    }
}
