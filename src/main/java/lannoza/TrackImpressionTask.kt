/*
 * A callable task that logs an impression's ad unit id and transaction id through a DebugLog
 * created with the name AdReceiver.
 */
package lannoza

import di.AppContainer
import logging.DebugLog

/**
 * Reports an ad's impression. There is no ad server here: the report is logged.
 */
class TrackImpressionTask(private val container: AppContainer, private val receiver: AdReceiver, private val txId: String, continuation: Any?) : () -> Unit {
    override fun invoke() {
        DebugLog("AdReceiver").d("impression ${receiver.unitId} $txId")
    }
}
