/*
 * Reads the display name of the registered network operator from the telephony service of the app
 * context, as TelephonyManager reports it.
 */
package app.support

import android.content.Context
import android.telephony.TelephonyManager
import core.AppContainer

object OperatorNameProvider {
    fun getNetworkOperatorName2(): String? {
        val tm =
            AppContainer.instance.get().appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName
    }
}
