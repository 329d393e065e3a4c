/*
 * Saves the image at a URL as a PNG under "images" in the app's external pictures folder. The file
 * is named by the CRC32 of the URL, so the same URL always maps to one file, and an existing file
 * skips the work. Bounds are read first, and then a downsampled bitmap is decoded from a second
 * stream. onSaved runs only after a successful compress, and any failure deletes the file.
 */
package app.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.CRC32

class SaveImageCoroutine(
    private val context: Context,
    private val url: String,
    private val onSaved: () -> Unit
) {

    suspend fun save() {
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
        if (!dir.exists()) dir.mkdirs()
        val crc32 = CRC32()
        crc32.update(url.toByteArray())
        val hash = crc32.value
        val file = File(dir, "adrop_ad_$hash.png")
        if (file.exists()) return
        var fos: FileOutputStream? = null
        var cacheIn: InputStream? = null
        try {
            cacheIn = ImageLoader.openStream(url)
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(cacheIn, null, opts)
            cacheIn.close()
            // The sample size is the smaller of width/1024 and height/1024, but at least 1:
            // 4096x2048 gives 2, and 3000x800 gives 1.
            opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / 1024, opts.outHeight / 1024))
            opts.inJustDecodeBounds = false
            cacheIn = ImageLoader.openStream(url)
            val bmp = BitmapFactory.decodeStream(cacheIn, null, opts)
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality of 90 has no effect.
            val saved = bmp?.compress(Bitmap.CompressFormat.PNG, 90, fos) == true
            fos.close()
            // A file left empty or partial would be taken as saved by the exists check above.
            if (saved) onSaved() else file.delete()
        } catch (_: Exception) {
            file.delete()
        } finally {
            // Closing again here covers the exception paths, and errors from closing are ignored.
            try {
                cacheIn?.close()
                fos?.close()
            } catch (_: Exception) {
            }
        }
    }
}
