// Stand-in for the ad SDK core (not served): one ad transaction as the server hands it.
package data

class AdInfo(@JvmField val txId: String?, @JvmField val value: Any?, @JvmField val webData: String?)
