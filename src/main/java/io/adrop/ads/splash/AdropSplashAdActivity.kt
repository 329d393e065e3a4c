/*
 * Shows a cached splash-ad image while the app starts, then hands off to the activity named in
 * resources. onCreate reads the ad unit id and next-activity class name, makes sure the SDK is
 * initialized, inflates the app's custom layout or the default one, and calls loadAd. If the saved
 * unit id matches and the image file for the saved creative exists, loadAd arms a timeout and
 * shows the image through loadCreative and showImage. Otherwise it calls goNext straight away.
 * goNext cancels both timers, starts the next activity, launches the SDK tasks when ads are not
 * disabled, and finishes. Saved state lives in one private SharedPreferences file, and each image
 * file is named by the CRC32 of its creative string.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.os.Bundle
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.children
import di.AppContainer
import model.EventType
import java.io.File
import java.util.Timer
import kotlin.math.min
import sdk.R
import sdk.SdkCore
import error.AdSource
import tasks.FetchTask
import tasks.ReportTask
import tasks.ResetTask
import tasks.TimeoutTimerTask
import tasks.TransactionTimerTask

class AdropSplashAdActivity : AppCompatActivity() {

    /**
     * Set up in onCreate and armed with a TimeoutTimerTask only when loadAd finds a cached image.
     * It is cancelled in goNext and onDestroy.
     */
    var timeoutTimer: Timer? = null
    lateinit var imageView: ImageView
    /**
     * Read from a string resource and loaded by Class.forName in goNext. The name must be a fully
     * qualified activity class.
     */
    var nextActivityClassName: String? = null
    var adUnitId: String? = null
    /**
     * Created anew on each resume and cancelled on pause, so the transaction task only fires while
     * this screen is in the foreground.
     */
    var adTimer: Timer? = null
    /**
     * Only ever invoked through postResult, on the AppContainer executor.
     */
    var resultCallback: ((EventType, AdSource?) -> Unit)? = null
    var adShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, as the splash screen library
        // requires. On API 31 and above, the exit listener removes the system splash at once so
        // the ad layout becomes visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            installSplashScreen().setOnExitAnimationListener { it.remove() }
        }
        adUnitId = resources.getString(R.string.splash_ad_unit_id)
        nextActivityClassName = resources.getString(R.string.splash_next_activity)
        timeoutTimer = Timer()
        super.onCreate(savedInstanceState)
        try {
            // An exception here means the SDK is not set up, so it is initialized on the spot
            // before any task is launched.
            AppContainer.getInstance().verifyInitialized()
        } catch (e: Exception) {
            SdkCore.initialize(application, true)
        }
        // The app's custom layout wins when it inflates. If it throws, the SDK's default layout is
        // used, and finally makes loadAd run on both paths.
        try {
            setContentView(R.layout.activity_splash_ad_custom)
        } catch (e: Exception) {
            setContentView(R.layout.activity_splash_ad)
        } finally {
            loadAd()
        }
    }

    override fun onPause() {
        adTimer?.cancel()
        adTimer = null
        super.onPause()
    }

    override fun onResume() {
        // A missing key and a null value both become "", and only a non-empty transaction id
        // schedules the 500 ms TransactionTimerTask.
        val txId = getAdPreferences().getString("adrop_splash_ad_tx_id", "") ?: ""
        if (txId.isNotEmpty()) {
            adTimer = Timer()
            adTimer?.schedule(TransactionTimerTask(this, txId), 500L)
        }
        super.onResume()
    }

    override fun onDestroy() {
        timeoutTimer?.cancel()
        timeoutTimer = null
        super.onDestroy()
    }

    fun goNext() {
        // Timeout, failure and normal paths can all reach here, and this guard keeps a second call
        // from starting the next activity again.
        if (isFinishing || isDestroyed) return
        timeoutTimer?.cancel()
        timeoutTimer = null
        adTimer?.cancel()
        adTimer = null

        val targetClassName = nextActivityClassName
        if (targetClassName != null) {
            val intent = Intent(this, Class.forName(targetClassName))
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are cleared instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        if (isAdEnabled()) {
            AppContainer.run {
                val container = getInstance()
                container.tasks().launch(FetchTask(container, this@AdropSplashAdActivity, null))
                // the report is skipped only for a real (non-test) unit id
                val skipReport = SdkCore.isEnabled() && getInstance().config().isTestMode.not() &&
                    adUnitId?.contains("PUBLIC_TEST_UNIT_ID") == false
                getInstance().tasks().launch(ResetTask(this@AdropSplashAdActivity, null))
                if (!skipReport) {
                    container.tasks().launch(ReportTask(container, this@AdropSplashAdActivity, null))
                }
            }
        }
        // This screen always finishes, even when no next activity name was set.
        finish()
    }

    fun loadCreative(creative: String) {
        val file = try {
            // This builds the same path as loadAd, so both agree on the file name. CRC32.value is
            // an unsigned 32-bit number, which gives names from adrop_ad_0.png up to
            // adrop_ad_4294967295.png.
            val imageDir = File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "images")
            if (imageDir.exists().not()) {
                imageDir.mkdirs()
            }
            val crc32 = java.util.zip.CRC32()
            crc32.update(creative.toByteArray())
            val fileName = crc32.value
            File(imageDir, "adrop_ad_${fileName}.png")
        } catch (e: Exception) {
            null
        }

        if (file == null) {
            goNext()
            return
        }

        try {
            val bitmap = java.io.FileInputStream(file).use { android.graphics.BitmapFactory.decodeStream(it) }
            imageView.setImageBitmap(bitmap)
            // The image starts fully transparent so that showImage can fade it in.
            imageView.alpha = 0f
            // Posting defers showImage until the view's queue runs, after the layout set in
            // onCreate has been attached.
            imageView.post { showImage(this) }
        } catch (e: Exception) {
            // A failed read or decode is reported as INVALID before the screen moves on.
            postResult(EventType.INVALID, AdSource.ERROR_CODE_INTERNAL)
            goNext()
        }
    }

    fun postResult(event: EventType, source: AdSource?) {
        AppContainer.getInstance().executor().execute {
            resultCallback?.invoke(event, source)
        }
    }

    fun getAdPreferences(): android.content.SharedPreferences {
        return getSharedPreferences("io.adrop.ads.splash_ad", MODE_PRIVATE)
    }

    /**
     * Besides answering, this launches a ResetTask whenever the container is not disabled.
     */
    fun isAdEnabled(): Boolean {
        return AppContainer.run {
            val enabled = !getInstance().disabled
            if (enabled) {
                getInstance().tasks().launch(ResetTask(this@AdropSplashAdActivity, null))
            }
            enabled
        }
    }

    fun loadAd() {
        try {
            imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (e: Exception) {
            goNext()
        }

        // A saved unit id that differs from the current one means the cache belongs to another
        // unit. The cache is reset and control falls through to goNext.
        val isEqualUnitID = (getAdPreferences().getString("adrop_splash_ad_unit_id", "") ?: "") == adUnitId
        if (isEqualUnitID.not()) {
            AppContainer.getInstance().tasks().launch(ResetTask(this, null))
        } else {
            val txId = getAdPreferences().getString("adrop_splash_ad_tx_id", "") ?: ""
            val creative = getAdPreferences().getString("adrop_splash_ad_creative", "") ?: ""

            if (txId.isNotEmpty()) {
                val file = try {
                    val imageDir = File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "images")
                    if (imageDir.exists().not()) {
                        imageDir.mkdirs()
                    }
                    val crc32 = java.util.zip.CRC32()
                    crc32.update(creative.toByteArray())
                    val fileName = crc32.value
                    File(imageDir, "adrop_ad_${fileName}.png")
                } catch (e: Exception) {
                    null
                }

                if (file?.exists() == true) {
                    // The timeout resource is clamped to 500–3000 ms. For example, 5000 becomes
                    // 3000 and 200 becomes 500. The return skips goNext, so the screen stays up
                    // until the timeout or the transaction task ends it.
                    timeoutTimer?.schedule(TimeoutTimerTask(this), resources.getInteger(R.integer.splash_ad_timeout).coerceIn(500, 3000).toLong())
                    loadCreative(creative)
                    return
                }
            }
        }
        goNext()
    }

    companion object {
        /**
         * Deletes every file in the images directory and ignores any failure.
         */
        fun clearImageCache(activity: AdropSplashAdActivity) {
            try {
                val imageDir = File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "images")
                if (imageDir.isDirectory) {
                    imageDir.listFiles()?.forEach { it.delete() }
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Fades the ad in over 300 ms, then sizes it to a 4:3 box anchored bottom-center. For
         * example, at density 2.0 and 1080×2400 px, the width is min(1040, 1080−96) = 984 and the
         * ratio height is 738. With a 200 px logo, the room above is (2400−200)/2 − 72 = 1028, so
         * the final height is 738.
         */
        private fun showImage(activity: AdropSplashAdActivity) {
            activity.imageView.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
                .start()

            val paddingHorizontalPx = (24 * activity.resources.displayMetrics.density).toInt()
            val maxWidthPx = activity.resources.displayMetrics.widthPixels - paddingHorizontalPx * 2
            val preferredWidthPx = (520 * activity.resources.displayMetrics.density).toInt()
            val targetWidthPx = min(preferredWidthPx, maxWidthPx)
            val targetHeightByRatioPx = targetWidthPx * 3 / 4

            val decorView = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
            val screenHeightPx = activity.resources.displayMetrics.heightPixels
            // If the first content child is not a RelativeLayout, the cast throws and the whole
            // screen height is used as the limit.
            val availableHeightForTopPx = try {
                val topView = decorView?.children?.firstOrNull()
                var topLogoHeightPx = screenHeightPx
                // the first other image in the root layout is the logo above the ad
                for (child in (topView as RelativeLayout).children) {
                    if (child is ImageView && child.id != activity.imageView.id) {
                        val logoHeightPx = child.layoutParams.height
                        val paddingTopPx = (36 * activity.resources.displayMetrics.density).toInt()
                        topLogoHeightPx = ((screenHeightPx - logoHeightPx).div(2)) - paddingTopPx
                        break
                    }
                }
                topLogoHeightPx
            } catch (_: Exception) {
                screenHeightPx
            }

            val targetHeightPx = min(targetHeightByRatioPx, availableHeightForTopPx)

            // These params replace whatever the layout set. FIT_CENTER then keeps the bitmap's own
            // aspect ratio inside the box.
            val params = RelativeLayout.LayoutParams(targetWidthPx, targetHeightPx).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

            activity.imageView.layoutParams = params
            activity.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            activity.imageView.requestLayout()
        }

        const val NO_FLAGS = 0
    }
}
