/*
 * Holds one pill and converts it to and from the map stored for it. Each reminder id joins the
 * pill id to the time without its colon, so pill p1 at 08:30 gives p1_0830.
 */
package model

import java.io.Serializable
import java.util.UUID

/**
 * A pill the user takes: its name, dose and the times of day ("HH:mm") it is reminded at.
 */
class Pill(@JvmField var dose: Int) : Serializable {
    /**
     * A new pill gets a random id, which the map constructor replaces with the stored id when one
     * is present.
     */
    @JvmField var id: String = UUID.randomUUID().toString()
    @JvmField var name: String = ""
    @JvmField val times = ArrayList<String>()
    @JvmField val state = State()

    /** A pill as stored. */
    constructor(map: Map<String, Any?>) : this((map["dose"] as? Number)?.toInt() ?: 0) {
        (map["id"] as? String)?.let { id = it }
        name = map["name"] as? String ?: ""
        (map["times"] as? List<*>)?.forEach { times.add(it.toString()) }
        // A missing or non-numeric value falls back to zero, just as dose does.
        state.updatedAt = (map["updatedAt"] as? Number)?.toLong() ?: 0L
    }

    /** When the pill was last changed. */
    class State : Serializable {
        var updatedAt = 0L

        fun update() {
            updatedAt = System.currentTimeMillis()
        }
    }

    /**
     * times is copied, so later edits to the pill leave the map unchanged.
     */
    fun toMap(): Map<String, Any?> =
        mapOf("id" to id, "name" to name, "dose" to dose, "times" to ArrayList(times), "updatedAt" to state.updatedAt)

    /** One reminder a time, each carrying this pill's id. */
    fun getReminders(): ArrayList<ReminderMessage> = times.mapTo(ArrayList()) { time ->
        ReminderMessage(mapOf("id" to "${id}_${time.replace(":", "")}", "pillId" to id, "name" to name, "time" to time))
    }
}
