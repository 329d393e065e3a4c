/*
 * Reads a reminder's fields from a private copy of its map, using empty strings as defaults.
 */
package model

import java.io.Serializable

/**
 * A reminder of a pill at one time, as stored and as pushed.
 */
class ReminderMessage(map: Map<String, Any?>) : Serializable {
    private val data = HashMap(map)

    @JvmField val id: String = map["id"] as? String ?: ""
    val pillId: String get() = data["pillId"] as? String ?: ""
    val name: String get() = data["name"] as? String ?: ""
    val time: String get() = data["time"] as? String ?: ""

    fun toMap(): Map<String, Any?> = HashMap(data)

    /**
     * Equal ids give equal hashes, so one reminder always maps to one notification.
     */
    fun getNotificationId(): Int = id.hashCode()
}
