/*
 * Logs an AD_CLICK analytics event carrying the given ad info's id, with the manager's adIdOf()
 * value as source.
 */
package app.ads

import admodel.AdInfo
import di.AppContainer
import events.EventType

class ClickEventSender(
    private val services: AppContainer,
    private val adInfo: AdInfo,
    private val manager: AdManager,
) {
    suspend fun send() {
        services.analytics().logEvent(
            eventType = EventType.AD_CLICK,
            adSdk = adInfo.id,
            source = manager.adIdOf(),
        )
    }
}
