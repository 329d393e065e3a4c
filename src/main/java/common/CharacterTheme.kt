/*
 * Lists the characters a user can pick, each with a key and with name and icon resources, and
 * holds the current choice, which starts at the first.
 */
package common

import com.zenrenia.mcare.R

/**
 * The characters a user can pick, and the one picked.
 */
object CharacterTheme {
    /**
     * key also serves as the suffix of a notification channel id.
     */
    enum class Character(val key: String, private val nameRes: Int, private val iconRes: Int) {
        Max("max", R.string.app_symbol_max, R.drawable.symbol_max),
        Katherine("katherine", R.string.app_symbol_katherine, R.drawable.symbol_katherine),
        Chuck("chuck", R.string.app_symbol_chuck, R.drawable.symbol_chuck);

        fun nameResource() = nameRes

        fun iconResource() = iconRes
    }

    @JvmField var selected = Character.Max
}
