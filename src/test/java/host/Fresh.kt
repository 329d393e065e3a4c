/*
 * Resets and prepares the sandbox for tests. freshInstall clears Firestore's local cache, signs
 * out and returns AppState's fields and lists to first-launch values. lockScreen marks the
 * keyguard as locked before screens that show over it are built.
 */
package host

import android.app.KeyguardManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import common.AppState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What outlives one test in the sandbox (objects, the stand-ins' stores): a new install's state.
 */
fun freshInstall() {
    FirebaseFirestore.getInstance().clearPersistence()
    FirebaseAuth.getInstance().signOut()
    AppState.userId = ""
    AppState.userName = ""
    AppState.notificationEnabled = true
    AppState.pills.clear()
    AppState.listeners.clear()
}

/** A phone that shows an alarm or a call is locked (Robolectric's keyguard refuses a null dismiss callback only when unlocked). */
fun lockScreen() {
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
}
