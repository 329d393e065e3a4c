// Stand-in for the ad SDK core (not served): its interstitial ad screen (only its type is used here).
package io.adrop.ads.interstitial

import androidx.appcompat.app.AppCompatActivity

class AdropInterstitialAdActivity : AppCompatActivity()
