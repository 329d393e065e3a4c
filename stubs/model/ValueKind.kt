// Stand-in for the ad SDK core (not served): the kinds of ad value; an ad's value is the ordinal of its kind.
package model

enum class ValueKind { NULL, REWARDED }
