// Stand-in for the ad SDK core (not served): what an ad tells its publisher.
package ad

import error.AdSource

interface AdListener {
    fun onLoaded(ad: AdInstance)
    fun onNoFill(ad: AdInstance, source: AdSource)
    fun onError(ad: AdInstance, source: AdSource)
    fun onOpened(ad: AdInstance)
    fun onClicked(ad: AdInstance)
    fun onClosed(ad: AdInstance)
    fun onImpression(ad: AdInstance)
}
