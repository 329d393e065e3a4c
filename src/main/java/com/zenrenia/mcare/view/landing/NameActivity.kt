/*
 * Collects the user's name during landing and decides where to go next. submitName is reached from
 * both the keyboard's editor action and the Next button. It rejects a blank name with a shake;
 * otherwise it saves a changed name locally and, when a user id exists, merges the name and
 * selected theme into the user's Firestore document. It then hides the keyboard and either offers
 * LandingSheet, which can open PillEditActivity, when no pills exist, or navigates to
 * MainActivity. Lifecycle callbacks show the keyboard on resume and hide it on pause.
 */
package com.zenrenia.mcare.view.landing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseActivity
import com.zenrenia.mcare.R
import com.zenrenia.mcare.support.KeyboardDetector
import com.zenrenia.mcare.view.main.MainActivity
import com.zenrenia.mcare.view.pill.PillEditActivity
import com.zenrenia.mcare.view.widget.ButtonSymbol
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.SetOptions
import common.AppState
import common.CharacterTheme
import common.AppPreferences as Prefs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sheet.LandingSheet
import ui.ViewAnimations

class NameActivity : BaseActivity() {

    companion object {
        /**
         * Zero passes no flags to the InputMethodManager show and hide calls.
         */
        const val DEFAULT_FLAG = 0
    }

    lateinit var scrollView: ScrollView
    lateinit var buttonSymbol: ButtonSymbol
    lateinit var nameInput: EditText

    fun submitName() {
        // Because of the trim, input of only spaces counts as empty.
        val name = nameInput.text.toString().trim()

        if (name.isEmpty()) {
            ViewAnimations.shake(buttonSymbol)
            return
        }

        launch {
            // The local and remote name writes happen only when the trimmed name differs from the
            // stored one, so resubmitting the same name skips them.
            if (name != AppState.userName && name.isNotEmpty()) {
                AppState.userName = name
                Prefs.name = name

                Prefs.putString("userName", name)

                if (AppState.userId.isNotEmpty()) {
                    // SetOptions.merge updates only the name field and leaves other fields of the
                    // user document intact. The returned task is not awaited, so the flow
                    // continues at once.
                    AppState.getFirestore()
                        .collection(AppState.usersCollection)
                        .document(AppState.userId)
                        .set(mapOf("name" to AppState.userName), SetOptions.merge())
                }
            }

            // Unlike the name, the selected theme's key is written on every submit whenever a user
            // id exists, also merged into the document.
            if (AppState.userId.isNotEmpty()) AppState.getFirestore()
                .collection(AppState.usersCollection)
                .document(AppState.userId)
                .set(mapOf("theme" to CharacterTheme.selected.key), SetOptions.merge())

            nameInput.clearFocus()
            val imm = nameInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(nameInput.windowToken, DEFAULT_FLAG)

            // give the keyboard time to close before moving on
            delay(200)

            // With no pills yet, the user is offered the sheet to add one instead of reaching the
            // main screen.
            if (AppState.pills.isEmpty()) {
                val fm = supportFragmentManager
                // The tag check stops a second sheet from stacking when submit runs twice, for
                // example from the editor action and then the button during the 200 ms delay.
                if (fm.findFragmentByTag("LandingSheet") == null) {
                    LandingSheet().apply {
                        // Picking in the sheet starts PillEditActivity through the launcher, whose
                        // result callback does nothing.
                        onPick = { pillEditLauncher.launch(Intent(this@NameActivity, PillEditActivity::class.java)) }
                    }.show(fm, "LandingSheet")
                }
            } else {
                navigate(MainActivity::class.java)
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens before the activity is
     * started, as registerForActivityResult requires.
     */
    val pillEditLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name)
        scrollView = findViewById(R.id.name_scroll_view)
        buttonSymbol = findViewById(R.id.name_button_sunny)
        nameInput = findViewById(R.id.name_input)
        // Any editor action, whatever its id, submits the name and is reported as handled.
        nameInput.setOnEditorActionListener { _, _, _ ->
            submitName()
            true
        }
        findViewById<MaterialButton>(R.id.name_button_next).setOnClickListener { submitName() }

        val detector = KeyboardDetector(this)
        detector.activity.lifecycle.addObserver(detector)
        // On each keyboard visibility change, whether opening or closing, the scroll view returns
        // to the top after 200 ms.
        detector.keyboardVisibility.observe(detector.activity) { open ->
            scrollView.postDelayed({ scrollView.scrollTo(0, 0) }, 200)
        }
    }

    override fun onPause() {
        super.onPause()
        // Focus is cleared and the keyboard hidden so it does not stay up while the activity is
        // paused.
        nameInput.clearFocus()
        val imm = nameInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(nameInput.windowToken, DEFAULT_FLAG)
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested before showSoftInput, because the input method is shown for the
        // focused view.
        nameInput.requestFocus()
        val imm = nameInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(nameInput, DEFAULT_FLAG)
    }
}
