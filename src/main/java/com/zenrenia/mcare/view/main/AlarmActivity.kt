/*
 * Shows a full-screen alarm call that appears over the lock screen and turns the display on, for
 * the ReminderMessage it gets from the launching intent or from saved state. onCreate reads the
 * reminder, sets the window flags, asks for the keyguard to be dismissed, starts a SnoozeTimer,
 * and sets up the animated background, the theme's character and the two buttons. onDestroy undoes
 * the window flags, cancels the timer and stops SnoozeService. onSaveInstanceState writes the
 * reminder back under the same key onCreate reads, so a recreated screen can restore it.
 */
package com.zenrenia.mcare.view.main

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity
import com.zenrenia.mcare.R
import com.zenrenia.mcare.core.SnoozeService
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.CharacterTheme
import common.NotificationHelper
import listener.ButtonClickListener
import listener.DeclineClickListener
import model.ReminderMessage
import ui.SnoozeTimer

class AlarmActivity : BaseActivity() {
    companion object {
        @JvmField
        var snoozeDurationMillis: Long = 3L * 60 * 1000 // 3 minutes
    }

    var snoozeTimer: SnoozeTimer? = null
    /**
     * Read only in onDestroy, where on API 27+ it decides whether turn-screen-on stays set;
     * nothing in this class sets it to true.
     */
    var screenTurnOn: Boolean = false
    /**
     * Stays null when no bundle holds a ReminderMessage under the alarm key, because the as? casts
     * yield null for a missing or differently typed value.
     */
    var alarmCall: ReminderMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

      // Intent extras take precedence; the saved state is used only when the intent carries no
      // extras at all.
      val bundle = intent.extras ?: savedInstanceState
    if (null != bundle) {
        @Suppress("DEPRECATION")
        alarmCall = if(Build.VERSION.SDK_INT >= 33)
            bundle.getSerializable(NotificationHelper.getAlarmExtraKey(), ReminderMessage::class.java) as? ReminderMessage
        else (bundle.getSerializable(NotificationHelper.getAlarmExtraKey()) as? ReminderMessage)
    }

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Note:
            // setShowWhenLocked & setTurnScreenOn is available of API27++.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            } else {
                addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
        }
        // Dismiss the lock screen
        (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).apply {
            // With a null callback, the outcome of the dismiss request is not observed.
            requestDismissKeyguard(this@AlarmActivity, null)
        }

        // Kept in a field so onDestroy can cancel it.
        snoozeTimer = SnoozeTimer(this@AlarmActivity, snoozeDurationMillis).apply { start() }

        val container = findViewById<View>(R.id.container)
        // The cast throws if the container's background in the layout is not an AnimationDrawable.
        val containerAnimation = container.background as AnimationDrawable
        containerAnimation.apply {
            // Frames fade in over 10 ms and fade out over 1500 ms.
            setEnterFadeDuration(10)
            setExitFadeDuration(1500)
            start()
        }

        findViewById<TextView>(R.id.call_name).apply {
            // The name and the icon both follow the currently selected CharacterTheme.
            text = getString(CharacterTheme.selected.nameResource())
        }
        findViewById<ImageView>(R.id.call_symbol_character).apply {
            setImageResource(CharacterTheme.selected.iconResource())
        }
        val declineClicked = DeclineClickListener(this@AlarmActivity, 2)
        findViewById<FloatingActionButton>(R.id.call_decline).apply {
            setOnClickListener(declineClicked)
        }
        val buttonClicked = ButtonClickListener(this@AlarmActivity, 2)
        findViewById<FloatingActionButton>(R.id.call_accept).apply {
            setOnClickListener(buttonClicked)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Remove flags
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Note:
            // setShowWhenLocked & setTurnScreenOn is available of API27++.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(false)
                setTurnScreenOn(screenTurnOn)
            } else {
                clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
        }

        // Cancelling and then dropping the reference keeps the timer from outliving this screen.
        snoozeTimer?.cancel(); snoozeTimer = null
        // Runs on every destroy, configuration changes included.
        stopService(Intent(this@AlarmActivity, SnoozeService::class.java))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the key onCreate reads, so a recreated activity whose intent has no extras
        // still recovers the reminder.
        outState.putSerializable(NotificationHelper.getAlarmExtraKey(), alarmCall)
        super.onSaveInstanceState(outState)
    }
}
