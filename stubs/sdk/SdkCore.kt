// Stand-in for the ad SDK core (not served): its entry point.
package sdk

import android.app.Application
import di.AppContainer

object SdkCore {
    @JvmStatic fun initialize(application: Application, testMode: Boolean) {
        AppContainer.getInstance().initialize(application, testMode)
    }

    @JvmStatic fun isEnabled(): Boolean = AppContainer.getInstance().application != null && !AppContainer.getInstance().disabled
}
