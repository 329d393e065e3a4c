/*
 * Walks PillEditActivity through its two pages, name then time, and checks what Done writes: the
 * pill document plus one reminder per time under the user. Reminders are merged into existing
 * documents by default and replaced when the intent carries another code. Missing pill data,
 * repeated Done taps and recreation are covered too.
 */
package com.zenrenia.mcare.view.pill

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.zenrenia.mcare.R
import com.zenrenia.mcare.view.widget.BaseTimePicker
import common.AppState
import dialogs.ProgressDialogFragment
import host.AppHost
import host.AppRunner
import host.freshInstall
import model.Pill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pilledit.PillEditViewModel

@RunWith(AppRunner::class)
class PillEditTest {
    /**
     * Both references point under users/u1, and setUp assigns the same id to AppState.userId.
     */
    private val user = FirebaseFirestore.getInstance().collection(AppState.usersCollection).document("u1")
    private val reminders = user.collection(AppState.remindersCollection)

    @Before
    fun setUp() {
        freshInstall()
        AppState.userId = "u1"
    }

    /**
     * Types a name, presses Next to reach the time page, then sets the picker to the given hour at
     * minute 0.
     */
    private fun fillIn(editor: PillEditActivity, name: String, hour: Int) {
        editor.findViewById<EditText>(R.id.pill_name_input).setText(name)
        editor.findViewById<View>(R.id.pill_button_next).performClick()
        AppHost.drain()
        editor.findViewById<BaseTimePicker>(R.id.pill_time_picker).apply { this.hour = hour; minute = 0 }
    }

    private fun done(editor: PillEditActivity) = editor.findViewById<View>(R.id.pill_button_done).performClick()

    @Test
    fun twoStepsWithNameRequiredAndBackBetweenThem() {
        val editor = Robolectric.buildActivity(PillEditActivity::class.java).setup().get()
        AppHost.drain()
        // Swiping is off, so the buttons and back drive the page changes.
        assertFalse(editor.viewPager.isUserInputEnabled)
        // Next with an empty name stays on page 0.
        editor.findViewById<View>(R.id.pill_button_next).performClick()
        AppHost.drain()
        assertEquals(0, editor.viewPager.currentItem)

        fillIn(editor, "Aspirin", 8)
        assertEquals(1, editor.viewPager.currentItem)
        // Back from page 1 returns to page 0 without finishing; back again finishes the editor.
        editor.onBackPressedDispatcher.onBackPressed()
        AppHost.drain()
        assertEquals(0, editor.viewPager.currentItem)
        assertFalse(editor.isFinishing)
        editor.onBackPressedDispatcher.onBackPressed()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun defaultCodeMergesRemindersShowsProgressOnceAndReturnsOk() {
        val editor = Robolectric.buildActivity(PillEditActivity::class.java).setup().get()
        AppHost.drain()
        fillIn(editor, "Aspirin", 8)
        val pill = editor.pill
        // Pre-existing reminder under pillId_0800 with a snoozed count; the default code must keep
        // that field while adding time and pillId.
        reminders.document("${pill.id}_0800").set(mapOf("snoozed" to 2L))
        // Done is pressed twice, yet only one ProgressDialogFragment may appear.
        done(editor)
        done(editor)
        AppHost.drain()

        assertEquals(1, editor.supportFragmentManager.fragments.count { it is ProgressDialogFragment })
        assertEquals("Aspirin", user.collection(AppState.pillsCollection).document(pill.id).get().result.getString("name"))
        val reminder = reminders.document("${pill.id}_0800").get().result
        assertEquals("08:00", reminder.getString("time"))
        assertEquals(pill.id, reminder.getString("pillId"))
        assertEquals(2L, reminder.get("snoozed"))
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun otherCodeReplacesRemindersAndDropsTheMissingOnes() {
        // Pill p1 arrives with code 7 instead of the default, so its reminders are replaced rather
        // than merged.
        val pill = Pill(1).apply { id = "p1"; name = "Old" }
        reminders.document("p1_0700").set(mapOf("pillId" to "p1", "time" to "07:00"))
        reminders.document("p1_0900").set(mapOf("pillId" to "p1", "time" to "09:00", "snoozed" to 2L))
        // A reminder of another pill, p2, must survive untouched.
        reminders.document("p2_0700").set(mapOf("pillId" to "p2", "time" to "07:00"))
        val intent = Intent().putExtra("key.code", 7).putExtra("key.pill", pill)
        val editor = Robolectric.buildActivity(PillEditActivity::class.java, intent).setup().get()
        AppHost.drain()
        fillIn(editor, "New", 9)
        done(editor)
        AppHost.drain()

        // The 07:00 reminder is no longer among p1's times and is deleted. The 09:00 one is
        // rewritten whole, losing snoozed and gaining the new name.
        assertFalse(reminders.document("p1_0700").get().result.exists())
        assertNull(reminders.document("p1_0900").get().result.get("snoozed"))
        assertEquals("New", reminders.document("p1_0900").get().result.getString("name"))
        assertTrue(reminders.document("p2_0700").get().result.exists())
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun withoutPillDataDoneCancelsAndCanBeTriedAgain() {
        val editor = Robolectric.buildActivity(PillEditActivity::class.java).setup().get()
        AppHost.drain()
        val viewModel = editor.viewModel.value as PillEditViewModel
        // With pillData cleared, onCompleteTime sets RESULT_CANCELED and keeps the editor open, so
        // the user can try again.
        viewModel.pillData.value = null
        editor.onCompleteTime()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertFalse(editor.isFinishing)

        // Restoring the pill lets the same call succeed with RESULT_OK.
        viewModel.setPill(editor.pill)
        editor.onCompleteTime()
        AppHost.drain()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun stepAndPillSurviveRecreation() {
        val controller = Robolectric.buildActivity(PillEditActivity::class.java).setup()
        AppHost.drain()
        fillIn(controller.get(), "Aspirin", 8)
        val id = controller.get().pill.id
        // After recreate, the time page, the pill's id and name, and the request code are all
        // restored.
        controller.recreate()
        AppHost.drain()
        assertEquals(1, controller.get().viewPager.currentItem)
        assertEquals(id, controller.get().pill.id)
        assertEquals("Aspirin", controller.get().pill.name)
        assertEquals(10010, controller.get().requestCode)
    }
}
