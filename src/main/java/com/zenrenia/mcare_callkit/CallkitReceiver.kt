/*
 * Works out which CallActions entry the intent names and rebuilds the session from its bundle. It
 * then sets the call notification and the ringtone service to match, and always ends by sending
 * the action and the session map to the Dart side.
 */
package com.zenrenia.mcare_callkit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.session.ExtraKey
import app.session.Session
import com.zenrenia.mcare_callkit.views.IncomingActivity
import flutter.callkit.EventHandlerHolder
import flutter.callkit.NotificationHelper

/**
 * Does the work of each call action, then sends its event to Dart.
 */
class CallkitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An unknown action, or a missing session bundle on the next line, returns before any side
        // effect and before any event is sent.
        val action = CallActions.entries.find { it.actionName == intent.action } ?: return
        val session = Session(intent.getBundleExtra(ExtraKey.Key.value) ?: return)
        val ringtone = Intent(context, CallkitRingtoneService::class.java)
        when (action) {
            CallActions.Incoming -> {
                NotificationHelper.INSTANCE.showIncomingCallNotification(context, session)
                context.startService(ringtone)
            }
            CallActions.Timeout -> {
                // The ringing notification is found by the session's idHash.
                NotificationHelper.INSTANCE.cancelNotification(context, session.idHash)
                context.stopService(ringtone)
                // The missed-call notification appears only once the ringing notification and the
                // ringtone are gone.
                NotificationHelper.INSTANCE.showMissedCallNotification(context, session)
            }
            else -> {
                NotificationHelper.INSTANCE.cancelNotification(context, session.idHash)
                context.stopService(ringtone)
                // Accept, Decline and Ended also broadcast that the call is handled, for any
                // incoming-call screen that is open.
                context.sendBroadcast(IncomingActivity.createConsumedIntent(context))
            }
        }
        EventHandlerHolder.getHandler().sendEvent(action, session.toMap())
    }
}
