/*
 * Sends its session bundle on as the Accept broadcast and finishes at once, showing nothing.
 */
package com.zenrenia.mcare_callkit.views

import android.app.Activity
import android.os.Bundle
import app.session.ExtraKey
import com.zenrenia.mcare_callkit.CallActions

/**
 * Opened above the app when a call is accepted: reports the accept and closes.
 */
class CallAcceptActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the bundle no broadcast goes out, but the activity still finishes.
        intent.getBundleExtra(ExtraKey.Key.value)?.let { sendBroadcast(CallActions.Accept.broadcastIntent(this, it)) }
        finish()
    }
}
