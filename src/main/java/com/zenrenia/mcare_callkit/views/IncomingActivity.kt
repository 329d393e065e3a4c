/*
 * Shows a full-screen incoming-call screen that turns the screen on over the lock screen, with a
 * title and icon from the session bundle. Declining broadcasts a decline action and closes the
 * task. Accepting opens the app's launcher activity followed by the accept activity, or broadcasts
 * accept when there is no launch intent, then asks to dismiss the keyguard. The screen also closes
 * itself after 35 seconds, or when the consumed broadcast built by createConsumedIntent arrives.
 * Back presses are ignored.
 */
package com.zenrenia.mcare_callkit.views

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.session.ExtraKey
import app.session.Session
import com.zenrenia.mcare_callkit.CallActions
import flutter.callkit.CallkitIds
import flutter.callkit.LayoutRes

internal class IncomingActivity : AppCompatActivity() {
    /**
     * The flag below guards unregistering, since unregisterReceiver throws for a receiver that was
     * never registered.
     */
    private var consumedReceiver = ConsumedReceiver()
    private var isConsumedReceiverRegistered = false
    /**
     * This handler runs on the main looper. onDestroy removes its pending timeout so the timeout
     * cannot fire on a destroyed activity.
     */
    private val ringTimeoutHandler = Handler(Looper.getMainLooper())

    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTurnScreenOn(true)
        setShowWhenLocked(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepScreenOn()
        setContentView(LayoutRes.layoutCall)
        onBackPressedDispatcher.addCallback(this, IncomingBackCallback())

        // Without the session bundle there is nothing to show, so the activity finishes at once.
        // The receiver is then never registered, which is what the flag is for.
        val args = intent.extras?.getBundle(ExtraKey.Key.value)
            ?: return finish()
        val session = Session(args)

        (findViewById<View>(CallkitIds.animatedBackground).background as AnimationDrawable).apply {
            // A short enter fade and a 1.5 s exit fade make the animation frames cross-fade.
            setEnterFadeDuration(10)
            setExitFadeDuration(1500)
            start()
        }

        findViewById<TextView>(CallkitIds.titleText).text =
            getString(session.themeStyle)
        findViewById<ImageView>(CallkitIds.iconImage).setImageResource(session.themeMode)

        findViewById<ImageButton>(CallkitIds.declineButton).setOnClickListener { view ->
            onDeclineClicked(this, args, view)
        }

        findViewById<ImageButton>(CallkitIds.acceptButton).setOnClickListener { view ->
            onAcceptClicked(this, args, view)
        }

        // Close the incoming call screen if it is left unanswered
        ringTimeoutHandler.postDelayed({
            onRingTimeout(this)
        },35_000)

        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(
            consumedReceiver,
            IntentFilter("com.zenrenia.mcare_callkit.ACTION_CALL_INCOMING_CONSUMED"),
            RECEIVER_NOT_EXPORTED
        )
        else registerReceiver(consumedReceiver, IntentFilter("com.zenrenia.mcare_callkit.ACTION_CALL_INCOMING_CONSUMED"))
        isConsumedReceiverRegistered = true
    }

    override fun onDestroy() {
        if (isConsumedReceiverRegistered) unregisterReceiver(consumedReceiver)
        ringTimeoutHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    inner class ConsumedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The check avoids finishing twice, for example after a button has already closed the
            // screen.
            if (!isFinishing) finishAndRemoveTask()
        }
    }

    companion object {
        private fun onDeclineClicked(activity: IncomingActivity, data: Bundle, view: View) {
            activity.sendBroadcast(CallActions.Decline.broadcastIntent(activity, data))
            activity.finishAndRemoveTask()
            activity.moveTaskToBack(true)
        }

        private fun onAcceptClicked(activity: IncomingActivity, data: Bundle, view: View) {
            // cloneFilter keeps only the action, data, type, component and categories of the
            // launch intent, dropping its extras and flags.
            val openAppIntent =
                activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                    ?.cloneFilter()
            if (openAppIntent == null) activity.sendBroadcast(
                CallActions.Accept.broadcastIntent(
                    activity, data
                )
            )
            else {
                // As task root, the app starts in a fresh, cleared task. Otherwise the existing
                // instance is reused and any activities above it are cleared.
                openAppIntent.addFlags(if (activity.isTaskRoot) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK else Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The accept activity is stacked on top of the launcher activity, so leaving it
                // returns to the app.
                activity.startActivities(
                    arrayOf(
                        openAppIntent,
                        CallActions.Accept.activityIntent(activity, data)
                    )
                )
            }
            val keyguardManager =
                activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            // The null callback means the result of dismissing the lock screen is ignored.
            keyguardManager.requestDismissKeyguard(activity, null)

            activity.finishAndRemoveTask()
        }


        /**
         * Creates the intent that reports the incoming call as consumed.
         */
        fun createConsumedIntent(context: Context): Intent {
            // setPackage limits delivery to this app, matching the not-exported receiver
            // registration.
            return Intent("com.zenrenia.mcare_callkit.ACTION_CALL_INCOMING_CONSUMED").setPackage(context.packageName)
        }

        private fun onRingTimeout(activity: IncomingActivity) {
            if (!activity.isFinishing) activity.finishAndRemoveTask()
        }
    }
}
