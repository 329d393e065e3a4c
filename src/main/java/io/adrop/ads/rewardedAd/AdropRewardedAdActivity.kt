/*
 * Runs a full-screen rewarded ad whose video player and web creative are looked up by the
 * transaction id from PlayerRegistry and AdRegistry. Every event goes to the caller's
 * ResultReceiver as result code 1003, with a Bundle whose "adrop_rewarded_action" holds an action
 * number. onCreate calls initialize, which calls setupPlayer. After that, onPause and onResume
 * stop and restart playback, audio focus and a one-second progress timer, and keep the elapsed
 * foreground time in activity preferences. The two closing paths send action 3002, finish, then
 * drop both registry entries for the id.
 */
package io.adrop.ads.rewardedAd

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import lannoza.ActivityBooleanHandler
import lannoza.ActivityIntPairHandler
import lannoza.ActivityStringHandler
import lannoza.CloseRequestHandler
import lannoza.MraidWebView
import lannoza.PlayerStateListener
import lannoza.PlayerTimerTask
import di.AppContainer
import registry.AdRegistry
import registry.PlayerRegistry
import java.util.Timer

class AdropRewardedAdActivity : AppCompatActivity(){

    companion object{
        const val DEFAULT_STATE = 0
    }

    var container: ViewGroup? = null
    var resultReceiver: ResultReceiver? = null
    /**
     * Key for every AdRegistry and PlayerRegistry lookup; stays empty when the intent carries no
     * "rewarded_tx_id".
     */
    @JvmField var txId: String = ""
    /**
     * Only read here: when true, setupPlayer and onResume seek to the end and play instead of
     * taking focus and running the timer, and onBackPressed is allowed to close.
     */
    @JvmField var rewardEarned: Boolean = false
    /**
     * Volume restored on unmute; 0 means nothing is stored yet, so setMuted records the player
     * volume only on the first mute.
     */
    var savedVolume: Float = 0.0f
    var audioManager: AudioManager? = null
    var focusChangeListener: AudioManager.OnAudioFocusChangeListener? = null
    var focusRequest: AudioFocusRequest? = null
    /**
     * At most one timer is kept; onPause cancels and clears it so onResume can schedule a fresh
     * one.
     */
    @JvmField var progressTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If initialize throws before resultReceiver is read from the intent, the failure
            // action is not sent, but the activity still finishes.
            initialize(savedInstanceState)
        } catch (e: Exception) {
            // report the failure and finish
            val r = Bundle().apply {
                putInt("adrop_rewarded_action", 3004)
            }
            resultReceiver?.send(1003, r)
            finish()
        }
    }

    private fun initialize(savedInstanceState: Bundle?) {
        // orientation
        val currentOrientation = resources.configuration.orientation
        // Locks to user landscape only when the current configuration is landscape; portrait or
        // undefined both lock to portrait.
        requestedOrientation =
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT
                && currentOrientation == Configuration.ORIENTATION_LANDSCAPE
            ) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_rewarded_ad)

        container = findViewById(R.id.rewarded_container)

        // API 33 and later use the typed overload; older versions fall back to the deprecated
        // untyped one.
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("rewarded_result_receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("rewarded_result_receiver")
        }

        // extract ids from intent
        intent.extras?.let { extras ->
            val unitId = extras.getString("rewarded_unit_id")
            txId = extras.getString("rewarded_tx_id") ?: ""
            val webData = extras.getString("rewarded_web_data") ?: ""
            // video source url from the web creative
            val webVideo = Regex("<source\\s+src=\"([^\"]+)\"").find(webData)?.groupValues?.get(1)
        }

        setupPlayer()

        // attach webView from txId if exists
        val webView = AdRegistry.get(txId) as MraidWebView?
        webView?.let {
            container?.addView(it)
            it.setOnClickRequestedListener(ActivityStringHandler(this) as (String) -> Unit)
            it.setOnCloseRequestedListener(CloseRequestHandler(this) as () -> Unit)
            it.setOnRewardRequestedListener(ActivityIntPairHandler(this) as (Int, Int) -> Unit)
            it.setOnMuteRequestedListener(ActivityBooleanHandler(this) as (Boolean) -> Unit)
        }

        // Skipped on recreation from saved state, so actions 3003 then 3000 are sent once per
        // showing and the timing keys are cleared only then.
        if (savedInstanceState == null) {
            val openReq = Bundle().apply {
                putInt("adrop_rewarded_action", 3003)
            }
            resultReceiver?.send(1003, openReq)
            val openSuccess = Bundle().apply {
                putInt("adrop_rewarded_action", 3000)
            }
            resultReceiver?.send(1003, openSuccess)

            // reset timer state
            val prefs = getPreferences(MODE_PRIVATE)
            // commit = true writes synchronously, so onResume, which runs right after, reads the
            // cleared keys.
            prefs.edit(commit = true) {
                remove("rewarded_activity_foreground")
                remove("rewarded_activity_background")
            }
        }
    }

    private fun setupPlayer() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Without a registered player, the method returns before any focus listener or timer is
        // built.
        val player = PlayerRegistry.players[txId] ?: return

        container?.addView(player)

        player.player?.addListener(PlayerStateListener(this))

        // Reacts only to permanent focus loss; transient losses leave the player alone.
        focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                player.player?.setPlayWhenReady(true)
                savedVolume = player.player?.volume ?: 0.0f
                player.player?.setVolume(0.0f)
            }
        }

        val videoPlayer = PlayerRegistry.players[txId]?.player

        if(rewardEarned) {
            videoPlayer?.let {
                it.seekTo(it.duration)
                it.play()
            }
        } else {
            requestAudioFocus()

            PlayerRegistry.players[txId]?.player?.play()
            val timer = progressTimer // Get the current timer

            // A timer is created only when none is running: the first tick is immediate, then
            // every 1000 ms, and each tick gets the player and this activity.
            if (videoPlayer == null) {
                // If the player is null, cancel any existing timer.
                timer?.cancel()
                progressTimer = null // Ensure the reference is cleared
            } else if (timer == null) {
                // If the player exists AND the timer doesn't, create and start it.
                progressTimer = Timer().apply {
                    schedule(PlayerTimerTask(videoPlayer, this@AdropRewardedAdActivity), 0, 1000)
                }
            }
        }
    }

    private fun requestAudioFocus() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        // Stays null if setupPlayer returned early, which makes both requestAudioFocus and
        // abandonAudioFocus do nothing.
        focusRequest = focusChangeListener?.let { listener ->
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(listener)
                .build()
        }

        focusRequest?.let { audioManager?.requestAudioFocus(it) }
    }

    fun abandonAudioFocus() {
        focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
    }

    override fun onPause() {
        abandonAudioFocus()
        // Stopped here and rebuilt in onResume, so no tick runs while the activity is paused.
        progressTimer?.cancel() // Cancel the repeating task
        progressTimer = null // Clear the reference to prevent issues
        PlayerRegistry.players[txId]?.player?.pause()
        super.onPause()

        // store background time for timer correction
        val prefs = getPreferences(MODE_PRIVATE)
        prefs.edit(commit = true) {
            // Pause time saved so onResume can leave the time spent in the background out of the
            // foreground count.
            putLong("rewarded_activity_background", System.currentTimeMillis())
        }
    }

    override fun onResume() {
        super.onResume()

        val nowRealTime = System.currentTimeMillis()
        val prefs = getPreferences(MODE_PRIVATE)
        val foreground = prefs.getLong("rewarded_activity_foreground", 0L)
        val background = prefs.getLong("rewarded_activity_background", 0L)

        // Shifts the start mark by the foreground time already used. With foreground 1000,
        // background 5000 and now 9000, the stored value is 5000, and now minus it gives the 4000
        // ms already counted. On a first resume both keys read 0, so the stored value is now.
        prefs.edit(commit = true) {
            putLong(
                "rewarded_activity_foreground",
                nowRealTime - (background - foreground)
            )
            remove("rewarded_activity_background")
        }

        val player = PlayerRegistry.players[txId]?.player

        if (rewardEarned) {
            player?.let {
                it.seekTo(it.duration)
                it.play()
            }
        } else {
            requestAudioFocus()
            PlayerRegistry.players[txId]?.player?.play()

            val timer = progressTimer

            // Same rule as in setupPlayer: with no player, any timer is dropped; otherwise a timer
            // is started only if none exists.
            if (player == null) {
                // If the player is null, cancel any existing timer.
                timer?.cancel()
                progressTimer = null // Ensure the reference is cleared
            } else if (timer == null) {
                // If the player exists AND the timer doesn't, create and start it.
                progressTimer = Timer().apply {
                    schedule(PlayerTimerTask(player, this@AdropRewardedAdActivity), 0, 1000)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resultReceiver = null
        // Detaches the web and player views, so the objects kept in the registries are no longer
        // attached to this activity's hierarchy.
        container?.removeAllViews()
    }

    override fun onBackPressed() {
        val ad = AdRegistry.get(txId)
        val player = PlayerRegistry.players[txId]

        // A back press before the reward, while both ad and player exist, is ignored; super is
        // never called, so the default back handling never runs.
        if (rewardEarned || ad == null || player == null) {
            val action = Bundle().apply {
                putInt("adrop_rewarded_action", 3002)
            }
            resultReceiver?.send(1003, action)
            finish()

            // Registry entries are dropped after finish(), so later lookups by this id return
            // nothing.
            AdRegistry.release(txId)
            PlayerRegistry.remove(txId)
        }
    }

    fun setMuted(muted: Boolean){
        // The work runs on the shared executor from AppContainer, not inline on the caller's
        // thread.
        AppContainer.getInstance().executor().execute {
            val player = PlayerRegistry.players[txId]?.player
            if(player != null){
                if(muted){
                    // remember the volume, silence the player and abandon focus
                    if (savedVolume == 0.0f) savedVolume = player.volume
                    player.setVolume(0.0f)
                    abandonAudioFocus()
                } else {
                    player.setVolume(savedVolume)
                    requestAudioFocus()
                }
            }
        }
    }

    fun closeWithReward(){
        val action = Bundle().apply {
            putInt("adrop_rewarded_action", 3002)
        }
        resultReceiver?.send(1003, action)
        finish()

        AdRegistry.release(txId)
        PlayerRegistry.remove(txId)
    }

    /**
     * Only reports the URL with action 3001; the activity stays open.
     */
    fun openUrl(url: String){
        val action = Bundle().apply {
            putInt("adrop_rewarded_action", 3001)
            putString("adrop_rewarded_open_url", url)
        }
        resultReceiver?.send(1003, action)
    }

    /**
     * Reports the reward type and amount with action 3005; it does not set rewardEarned.
     */
    fun earnReward(type: Int, amount: Int){
        val action = Bundle().apply {
            putInt("adrop_rewarded_action", 3005)
            putInt("adrop_rewarded_earn_type", type)
            putInt("adrop_rewarded_earn_amount", amount)
        }
        resultReceiver?.send(1003, action)
    }
}
