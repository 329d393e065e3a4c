/*
 * Sends a prefix/suffix pair to analytics, throttled by a CRC32 of the joined text, which
 * ThrottleCache maps to its last send time.
 */
package app.props

import cache.ThrottleCache
import di.AppContainer
import java.util.zip.CRC32

class DuplicateEventFilter(private val keyPrefix: String, private val keySuffix: String) {
    suspend fun filter() {
        val text = "$keyPrefix$keySuffix"
        val crc = CRC32()
        crc.update(text.toByteArray(Charsets.UTF_8))
        val hash = crc.value
        val now = System.currentTimeMillis()

        // Skip the same pair if it was sent within the last two seconds
        val previous = ThrottleCache.map()[hash] ?: 0L
        // A missing entry reads as 0, so a first send passes; the timestamp is stored before
        // sending.
        if ((now - previous) > 2L * 1000L) {
            ThrottleCache.map()[hash] = now
            AppContainer.instance.analytics().send(type = keyPrefix, value = keySuffix)
        }
    }
}
