// Stand-in for the ad SDK core (not served): why an ad is missing.
package error

enum class AdSource { ERROR_CODE_AD_NO_FILL, ERROR_CODE_INTERNAL }
