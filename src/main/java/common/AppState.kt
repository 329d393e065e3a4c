/*
 * Holds the signed-in user in process-wide fields, which are seeded from the preferences when the
 * object is first used, and keeps them in step with Firestore. setUserId is the entry point: it
 * stores the id, reads the user document for the name, then reads the pills subcollection, and
 * finally calls every registered listener with the outcome. save and updateToken merge single
 * fields into the same user document.
 */
package common

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import model.Pill

/**
 * The signed-in user's state: id, name, pills and settings, kept in the preferences and the store.
 */
object AppState {
    const val usersCollection = "users"
    const val pillsCollection = "pills"
    const val remindersCollection = "reminders"

    /**
     * An empty id means there is no user yet, and save and updateToken skip the store until one is
     * set.
     */
    @JvmField var userId: String = AppPreferences.prefs.getString("userId", "") ?: ""
    @JvmField var userName: String = AppPreferences.name
    @JvmField var notificationEnabled: Boolean = AppPreferences.prefs.getBoolean("notification", true)
    @JvmField val pills = ArrayList<Pill>()

    /** Called with true once the user is settled and loaded, with false when loading failed. */
    @JvmField val listeners = LinkedHashMap<String, (Boolean) -> Unit>()

    /** The id a user quotes in feedback. */
    val ticketId: String get() = userId.take(8)

    @JvmStatic fun getFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()

    @JvmStatic fun register(key: String, listener: (Boolean) -> Unit) {
        // A second registration under the same key replaces the first, so a screen that registers
        // again is called only once.
        listeners[key] = listener
    }

    /**
     * Settles the user: keeps a non-null id, loads the user's document and pills from the store,
     * then tells every registered listener.
     */
    @JvmStatic fun setUserId(id: String?) {
        if (id != null) {
            userId = id
            AppPreferences.putString("userId", id)
        }
        val user = getFirestore().collection(usersCollection).document(userId)
        // If the user read fails, reading its result throws, the chained task fails, and the
        // listeners receive false.
        user.get().continueWithTask { document ->
            document.result.getString("name")?.let { userName = it }
            user.collection(pillsCollection).get()
        }.addOnCompleteListener { query ->
            if (query.isSuccessful) {
                // The pills are replaced only on success, so a failed load keeps the previous
                // list.
                pills.clear()
                query.result.forEach { pills.add(Pill(it.data)) }
            }
            // The listeners are copied first so that one of them can register or remove entries
            // while it is being called.
            listeners.values.toList().forEach { it(query.isSuccessful) }
        }
    }

    /** Writes the settings to the user's document. */
    fun save() {
        if (userId.isEmpty()) return
        getFirestore().collection(usersCollection).document(userId)
            .set(mapOf("notification" to notificationEnabled), SetOptions.merge())
    }

    /** Keeps the messaging token, and writes it to the user's document when there is a user. */
    @JvmStatic fun updateToken(token: String) {
        AppPreferences.putString("token", token)
        if (userId.isEmpty()) return
        getFirestore().collection(usersCollection).document(userId)
            .set(mapOf("token" to token), SetOptions.merge())
    }
}
