package host

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import common.AppState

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
