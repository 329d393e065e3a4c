/*
 * An enabled back callback that swallows every back press.
 */
package com.zenrenia.mcare_callkit.views

import androidx.activity.OnBackPressedCallback

internal class IncomingBackCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = Unit
}
