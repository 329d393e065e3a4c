/*
 * Logs an AD_IMPR analytics event for the supplied ad id, taking the source from manager.adIdOf()
 * on each send.
 */
package app.ads

import di.AppContainer
import events.EventType

class ImpressionEventSender(
    private val services: AppContainer,
    private val adId: String,
    private val manager: AdManager,
) {
    suspend fun send() {
        services.analytics().logEvent(
            eventType = EventType.AD_IMPR,
            adSdk = adId,
            source = manager.adIdOf(),
        )
    }
}
