/*
 * Uploads a property only when it differs from the stored value, saving it locally only after the
 * upload reports success.
 */
package app.props

import di.AppContainer
import org.json.JSONArray
import prefs.PropertyStore

class PropertySetter(
    private val store: PropertyStore,
    private val key: String,
    private val value: String,
    private val services: AppContainer,
) {
    suspend fun set() {
        if (store.value(key) == value) return
        // Payload is a one-element JSON array, e.g. ["theme:dark"].
        val payload = JSONArray().put("$key:$value").toString()
        val uploaded = services.analytics().send(type = "SET_PROPERTY", value = payload)
        if (uploaded) store.put(key, value)
    }
}
