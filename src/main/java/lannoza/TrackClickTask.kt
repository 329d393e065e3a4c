/*
 * A callable task that logs a click's ad unit id and transaction id through a DebugLog created
 * with the name AdReceiver.
 */
package lannoza

import di.AppContainer
import logging.DebugLog

/**
 * Reports a click on an ad. There is no ad server here: the report is logged.
 */
class TrackClickTask(private val container: AppContainer, private val receiver: AdReceiver, private val txId: String, continuation: Any?) : () -> Unit {
    override fun invoke() {
        DebugLog("AdReceiver").d("click ${receiver.unitId} $txId")
    }
}
