/*
 * Drives first launch through the landing carousel and the name screen with its sheet. It checks
 * where AppHost.run ends for new and returning users, and what lands in AppState, preferences and
 * Firestore. Each action is followed by AppHost.drain before its effects are checked.
 */
package com.zenrenia.mcare.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.zenrenia.mcare.R
import com.zenrenia.mcare.support.KeyboardDetector
import com.zenrenia.mcare.view.landing.LandingActivity
import com.zenrenia.mcare.view.landing.NameActivity
import com.zenrenia.mcare.view.main.MainActivity
import com.zenrenia.mcare.view.pill.PillEditActivity
import common.AppPreferences
import common.AppState
import common.CharacterTheme
import host.AppHost
import host.AppRunner
import host.freshInstall
import model.Pill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val users = FirebaseFirestore.getInstance().collection(AppState.usersCollection)

    @Before
    fun setUp() = freshInstall()

    @Test
    fun newUserSignsInAnonymouslyAndLands() {
        // With no stored user, the run signs in anonymously and ends on LandingActivity.
        val last = AppHost.run("", "")
        assertTrue(last is LandingActivity)
        // The signed-in uid becomes AppState.userId and is stored under "userId".
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, AppState.userId)
        assertEquals(AppState.userId, AppPreferences.prefs.getString("userId", ""))
    }

    @Test
    fun returningUserGoesToMainOnlyWithANameAndAPill() {
        users.document("u1").set(mapOf("name" to "Ann"))
        AppState.userId = "u1"
        // A user document with only a name still ends on LandingActivity.
        assertTrue(AppHost.run("", "") is LandingActivity)

        // One pill under the user's pills collection is enough to reach MainActivity, which also
        // loads the name and the pill into AppState.
        users.document("u1").collection(AppState.pillsCollection).document("p1").set(Pill(1).apply { id = "p1"; name = "Aspirin" }.toMap())
        assertTrue(AppHost.run("", "") is MainActivity)
        assertEquals("Ann", AppState.userName)
        assertEquals("Aspirin", AppState.pills.single().name)
    }

    @Test
    fun carouselStartsOnMaxAndEachSnapPicksAndGreets() {
        val landing = AppHost.run(LandingActivity::class.java.name, "") as LandingActivity
        val button = landing.findViewById<MaterialButton>(R.id.landing_button_start)
        assertEquals(View.VISIBLE, landing.recyclerView.visibility)
        assertEquals(listOf("Katherine", "Max", "Chuck"), landing.themeAdapter.items.map { it.name })
        assertEquals(landing.getString(R.string.onboarding_hi_sunny), button.text.toString())

        // Tapping index 0 brings it to the centre, which selects Katherine and rewrites the button
        // text.
        tapItem(landing.recyclerView, 0)
        assertEquals(CharacterTheme.Character.Katherine, landing.selectedTheme)
        assertEquals("Hi, I am Katherine. Let's start!", button.text.toString())

        // A scroll alone also selects: once it settles, Chuck is the global selection, the button
        // greets Chuck and his key is saved under "theme".
        landing.recyclerView.smoothScrollToPosition(2)
        AppHost.drain()
        assertEquals(CharacterTheme.Character.Chuck, CharacterTheme.selected)
        assertEquals("Hi, I am Chuck. Let's start!", button.text.toString())
        assertEquals("chuck", AppPreferences.prefs.getString("theme", null))
        // The start button opens NameActivity and leaves the selection untouched.
        button.performClick()
        assertEquals(NameActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        assertEquals(CharacterTheme.Character.Chuck, CharacterTheme.selected)
    }

    private fun tapItem(recyclerView: RecyclerView, position: Int) {
        // The holder at that position must already be bound, or the !! throws.
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.drain()
    }

    @Test
    fun blankNameOnlyShakes() {
        val name = Robolectric.buildActivity(NameActivity::class.java).setup().get()
        // Whitespace-only input counts as blank, so no name is stored, no activity starts and no
        // sheet appears.
        name.nameInput.setText("   ")
        name.findViewById<View>(R.id.name_button_next).performClick()
        AppHost.drain()
        assertEquals("", AppState.userName)
        assertEquals("", AppPreferences.name)
        assertNull(shadowOf(name).nextStartedActivity)
        assertNull(name.supportFragmentManager.findFragmentByTag("LandingSheet"))
    }

    @Test
    fun nameIsStoredThenTheSheetLeadsToThePillEditor() {
        AppState.userId = "u1"
        CharacterTheme.selected = CharacterTheme.Character.Chuck
        val name = Robolectric.buildActivity(NameActivity::class.java).setup().get()
        val symbol = name.findViewById<ImageView>(R.id.button_symbol_character)
        assertEquals(R.drawable.symbol_chuck, shadowOf(symbol.drawable).createdFromResId)
        // The surrounding spaces are trimmed, so " Bob " is stored as "Bob".
        name.findViewById<EditText>(R.id.name_input).setText(" Bob ")
        name.submitName()
        AppHost.drain()
        // A second submit must not add a second LandingSheet; the count below stays at one.
        name.submitName()
        AppHost.drain()

        assertEquals("Bob", AppState.userName)
        assertEquals("Bob", AppPreferences.name)
        // The user document also receives the trimmed name and the selected character's key.
        val user = users.document("u1").get().result
        assertEquals("Bob", user.getString("name"))
        assertEquals("chuck", user.getString("theme"))
        assertEquals(1, name.supportFragmentManager.fragments.count { it.tag == "LandingSheet" })

        val sheet = name.supportFragmentManager.findFragmentByTag("LandingSheet")!!
        // The sheet's pick button leads to PillEditActivity.
        sheet.requireView().findViewById<View>(R.id.landing_sheet_pick).performClick()
        AppHost.drain()
        assertEquals(PillEditActivity::class.java.name, shadowOf(name).nextStartedActivity.component!!.className)
    }

    @Test
    fun nameWithPillsOpensMain() {
        // With a pill already in AppState, submitting a name opens MainActivity and finishes the
        // name screen.
        AppState.pills.add(Pill(1))
        val name = Robolectric.buildActivity(NameActivity::class.java).setup().get()
        name.nameInput.setText("Cy")
        name.submitName()
        AppHost.drain()
        assertEquals(MainActivity::class.java.name, shadowOf(name).nextStartedActivity.component!!.className)
        assertTrue(name.isFinishing)
        assertNotNull(AppState.userName)
    }

    @Test
    fun keyboardDetectorReportsOpeningAndClosing() {
        val controller = Robolectric.buildActivity(NameActivity::class.java).setup()
        val detector = KeyboardDetector(controller.get())
        controller.get().lifecycle.addObserver(detector)
        val visible = detector.screenHeight
        assertTrue(visible > 0)

        // Recording a height twice the visible one makes the visible area look much smaller, which
        // the detector reports as keyboard open. Restoring the height reports it as closed.
        detector.screenHeight = visible * 2
        detector.layoutListener.onGlobalLayout()
        assertEquals(true, detector.keyboardVisibility.value)
        detector.screenHeight = visible
        detector.layoutListener.onGlobalLayout()
        assertEquals(false, detector.keyboardVisibility.value)

        // Pausing must release the root view and reset the recorded height to 0.
        controller.pause()
        assertNull(detector.rootView)
        assertEquals(0, detector.screenHeight)
    }
}
