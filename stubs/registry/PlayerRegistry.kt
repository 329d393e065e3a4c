// Stand-in for the ad SDK core (not served): the ads' video players by transaction id.
package registry

import androidx.media3.ui.PlayerView
import java.util.WeakHashMap

object PlayerRegistry {
    @JvmField val players = WeakHashMap<String, PlayerView>()

    @JvmStatic fun remove(txId: String) {
        players.remove(txId)?.player?.release()
    }
}
