package app.ads

import di.AppContainer
import events.EventType
import events.NullValue

/**
 * Loads ad info from the analytics API, validates it, reports VALID/INVALID events,
 * and prefetches the ad's link.
 */
class AdInfoLoader(
    private val services: AppContainer,
    private val manager: AdManager,
) {
    suspend fun load() {
        val analytics = services.analytics()
        val response = analytics.requestDecision(source = manager.adIdOf())
        val source = response.source
        val info = response.result?.data?.ad
        // Valid only with a non-empty id and an "enabled" flag equal to 1
        val valid = info != null && !info.id.isNullOrEmpty() && (info.enabled ?: NullValue.NULL) == 1

        // Stored even when invalid or null, so a failed load replaces earlier ad info.
        manager.adInfo = info
        // Reported with the response's source, not the one requested.
        manager.reportValidation(
            eventType = if (valid) EventType.VALID else EventType.INVALID,
            source = source,
        )

        // Prefetch ignores validity; only a missing link skips it.
        val link = info?.link
        if (link != null) manager.prefetch(link)
    }
}
