/*
 * Loads remote images into ImageViews. load checks a shared in-memory bitmap cache and shows a hit
 * at once; on a miss it clears the view and launches a DecodeImageTask in the container's
 * coroutine scope. That task uses openStream, toCircle, the cache and showBitmap. showBitmap posts
 * each view update to the main executor, so background work can call it.
 */
package app.support

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.widget.ImageView
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import core.AppContainer

object ImageLoader {

    /**
     * The cache size is one eighth of the maximum heap in kilobytes; a 256 MB heap gives 32768.
     */
    val cache = BitmapCache((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8)

    fun toCircle(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)
        // The corner radius is half the width, so a square bitmap becomes a circle.
        val roundPx = (width / 2).toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xFF424242.toInt()
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        // SRC_IN keeps bitmap pixels only where the rounded shape was drawn and leaves the rest
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    @Throws(IOException::class)
    fun openStream(url: String): InputStream {
        // A non-HTTP URL fails this cast with an exception instead of returning a stream; the
        // caller closes the returned stream.
        val conn = URL(url).openConnection()
        (conn as HttpURLConnection).apply {
            doInput = true
            connect()
        }
        return conn.inputStream
    }

    fun showBitmap(view: ImageView, bitmap: Bitmap?) {
        val container = AppContainer.instance.get()
        container.mainExecutor().execute {
            applyBitmap(view, bitmap)
        }
    }

    fun load(imageView: ImageView, url: String, circle: Boolean) {
        // An empty URL leaves the view as it is.
        if (url.isEmpty()) return
        val container = AppContainer.instance.get()
        val bitmap = cache.get(url)
        if (bitmap != null) {
            showBitmap(imageView, bitmap)
        } else {
            // The view shows nothing until the decode task posts its bitmap.
            showBitmap(imageView, null)
            container.scope().launch { DecodeImageTask(imageView, url, circle).run() }
        }
    }

    fun applyBitmap(imageView: ImageView, bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }
}
