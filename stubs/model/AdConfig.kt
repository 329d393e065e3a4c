// Stand-in for the ad SDK core (not served): an ad's settings.
package model

class AdConfig(@JvmField val kind: ValueKind?)
