// Stand-in for the ad SDK core (not served): the events of an ad.
package model

enum class EventType { VALID, INVALID, OPEN_INVALID, OPEN, AD_CLICK, CLOSE, AD_IMPR }
