package com.ixtafen.img_loader.request

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

/**
 * One image for one ImageView. The path is a URL (http or https), an absolute file path, or a
 * path inside the app's assets. Subclasses change where the bitmap comes from or how it is shown.
 */
open class ImageRequest(val path: String?, val imageView: ImageView) {

    /** The memory-cache key; null loads nothing. */
    open val key: String?
        get() = path

    /** Runs on a pool thread; a null result or an exception means the load failed. */
    open fun decode(): Bitmap? {
        // A null path loads nothing and counts as a failed load.
        val p = path ?: return null
        return when {
            p.startsWith("http://") || p.startsWith("https://") -> {
                val connection = URL(p).openConnection() as HttpURLConnection
                // Connecting and reading may each take up to 15 seconds before the load fails.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                try {
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // This runs in finally, so the connection is also closed when the stream or
                    // the decode throws.
                    connection.disconnect()
                }
            }
            // A leading slash marks an absolute file. Any other path is opened from the app's
            // assets.
            p.startsWith("/") -> BitmapFactory.decodeFile(p)
            else -> imageView.context.assets.open(p).use { BitmapFactory.decodeStream(it) }
        }
    }

    /** Runs on the main thread, only while the view still waits for this request. */
    open fun onLoaded(bitmap: Bitmap?) {
        // A failed load leaves the view's current image in place.
        if (bitmap != null) imageView.setImageBitmap(bitmap)
    }
}
