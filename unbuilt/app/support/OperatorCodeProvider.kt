/*
 * Reads the numeric operator code, MCC plus MNC, of the registered network from the telephony
 * service of the app context.
 */
package app.support

import android.content.Context
import android.telephony.TelephonyManager
import core.AppContainer

object OperatorCodeProvider {
    fun getNetworkOperatorCode(): String? {
        val tm =
            AppContainer.instance.get().appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperator
    }
}
