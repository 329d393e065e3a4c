// Stand-in for the ad SDK core (not served): its popup ad screen (only its type is used here).
package io.adrop.ads.popupAd

import androidx.appcompat.app.AppCompatActivity

class AdropPopupAdActivity : AppCompatActivity()
