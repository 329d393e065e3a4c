/*
 * Names the five call events and builds the three kinds of intent each one can travel in, each
 * carrying the session bundle under the same extra key. Broadcast intents go to the receiver,
 * activity intents open the accept activity, and the full-screen intent opens the incoming-call
 * screen in a new task.
 */
package com.zenrenia.mcare_callkit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.session.ExtraKey
import com.zenrenia.mcare_callkit.views.CallAcceptActivity
import com.zenrenia.mcare_callkit.views.IncomingActivity

/**
 * What can happen to a call; each action travels as a broadcast to CallkitReceiver, with the
 * session under ExtraKey.Key.
 */
enum class CallActions(val actionName: String) {
    /**
     * The receiver finds the entry by comparing these strings with the intent action, so every
     * action string must be distinct.
     */
    Incoming("com.zenrenia.mcare_callkit.ACTION_CALL_INCOMING"),
    Accept("com.zenrenia.mcare_callkit.ACTION_CALL_ACCEPT"),
    Decline("com.zenrenia.mcare_callkit.ACTION_CALL_DECLINE"),
    Ended("com.zenrenia.mcare_callkit.ACTION_CALL_ENDED"),
    Timeout("com.zenrenia.mcare_callkit.ACTION_CALL_TIMEOUT");

    /**
     * The intent names the receiver class directly, so it is delivered to CallkitReceiver, which
     * looks up the action by this name.
     */
    fun broadcastIntent(context: Context, data: Bundle): Intent =
        Intent(context, CallkitReceiver::class.java).setAction(actionName).putExtra(ExtraKey.Key.value, data)

    /** Opens the small activity that reports this action and closes. */
    fun activityIntent(context: Context, data: Bundle): Intent =
        Intent(context, CallAcceptActivity::class.java).setAction(actionName).putExtra(ExtraKey.Key.value, data)

    /** Opens the incoming-call screen. */
    fun fullScreenIntent(context: Context, data: Bundle): Intent =
        Intent(context, IncomingActivity::class.java).setAction(actionName).putExtra(ExtraKey.Key.value, data)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION)
}
