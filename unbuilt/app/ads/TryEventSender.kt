/*
 * Logs an AD_TRY analytics event with the fixed label AD_TRY as adSdk and manager.adIdOf() as
 * source.
 */
package app.ads

import di.AppContainer
import events.EventType

class TryEventSender(
    private val services: AppContainer,
    private val manager: AdManager,
) {
    suspend fun send() {
        services.analytics().logEvent(
            eventType = EventType.AD_TRY,
            adSdk = "AD_TRY",
            source = manager.adIdOf(),
        )
    }
}
