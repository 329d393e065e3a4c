/*
 * Downloads an image in two passes: first it reads only the bounds to pick a power-of-two sample
 * size, then it decodes the scaled bitmap, caches it by URL and posts it to the view. Any
 * exception ends the task silently.
 */
package app.support

import android.graphics.BitmapFactory
import android.os.Build
import android.widget.ImageView

class DecodeImageTask(
    private val imageView: ImageView,
    private val url: String,
    private val circle: Boolean
) {

    suspend fun run() {
        try {
            val displayMetrics = imageView.context.resources.displayMetrics
            // A negative layout size, meaning match or wrap, falls back to the screen dimension.
            val reqW = if (imageView.layoutParams.width < 0) displayMetrics.widthPixels else imageView.layoutParams.width
            val reqH = if (imageView.layoutParams.height < 0) displayMetrics.heightPixels else imageView.layoutParams.height
            val cache = ImageLoader.cache
            // The bounds pass consumes this stream, so a second stream is opened for the real
            // decode.
            val decodeIn = ImageLoader.openStream(url)
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(decodeIn, null, options)
            decodeIn.close()
            val h = options.outHeight
            val w = options.outWidth
            var scale = 1
            if (h > reqH || w > reqW) {
                val halfH = h / 2
                val halfW = w / 2
                // Doubles scale while both halved sides still reach the requested size; a
                // 4000x4000 image for a 500x500 view stops at 8, which decodes to 500x500.
                while (halfH / scale >= reqH && halfW / scale >= reqW) scale *= 2
            }
            options.inSampleSize = scale
            options.inJustDecodeBounds = false
            val lodeIn = ImageLoader.openStream(url)
            var bitmap = BitmapFactory.decodeStream(lodeIn, null, options)
            lodeIn.close()
            if (bitmap != null) {
                if (circle && Build.VERSION.SDK_INT < 31) {
                    bitmap = ImageLoader.toCircle(bitmap)
                }
                cache.put(url, bitmap)
                ImageLoader.showBitmap(imageView, bitmap)
            }
        } catch (_: Exception) {
        }
    }
}
