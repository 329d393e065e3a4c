// Stand-in for the ad SDK core (not served): an ad a publisher holds: its settings and its listener.
package ad

import model.AdConfig

class AdInstance(private val config: AdConfig?, private val listener: AdListener?) {
    fun getConfig(): AdConfig? = config

    fun getListener(): AdListener? = listener
}
