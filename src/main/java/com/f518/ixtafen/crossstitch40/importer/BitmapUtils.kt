/*
 * Tints and recolours bitmaps through color matrix filters and reads image dimensions without
 * decoding pixels. Size readers fill a caller-supplied Point and return true only for non-zero
 * width and height.
 */
package com.f518.ixtafen.crossstitch40.importer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import java.io.FileInputStream

object BitmapUtils {
    public fun tintBitmap(bitmap: Bitmap, color: Int, target: Bitmap? = null, enhance: Boolean = false): Bitmap {
        val outBitmap = target ?: Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val matrix = ColorMatrix()
        // Each output colour channel is source red plus source green scaled by the tint channel,
        // and output alpha is source blue. With a tint red of 255, a pixel with R 100 and G 50
        // gets red 150, clamped to 255.
        matrix.set(floatArrayOf(
            1f, Color.red(color) / 255f, 0f, 0f, 0f,
            1f, Color.green(color) / 255f, 0f, 0f, 0f,
            1f, Color.blue(color) / 255f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f))

        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(matrix)

        val canvas = Canvas(outBitmap)
        // Clears a reused target so earlier pixels do not show through the new drawing.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        if (enhance) {
            val matrix = ColorMatrix()
            // Alpha becomes 64 * (255 - A), clamped: A 255 gives 0, A 253 gives 128, and A 251 or
            // lower gives 255, while RGB passes through unchanged.
            matrix.set(floatArrayOf(
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, -64f, 16320f))

            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(matrix)

            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }

        return outBitmap
    }

    fun readAssetSize(context: Context, name: String, out: Point): Boolean {
        try {
            val opts = BitmapFactory.Options()
            // Only the header is read, so outWidth and outHeight are set without allocating
            // pixels.
            opts.inJustDecodeBounds = true
            var ins = context.assets.open(name)
            BitmapFactory.decodeStream(ins, null, opts)
            ins.close()
            // A failed decode leaves both dimensions at zero, so it returns false, as does any
            // exception.
            if (opts.outWidth != 0 && opts.outHeight != 0) {
                out.x = opts.outWidth
                out.y = opts.outHeight
                return true
            }
        } catch (ignore: Exception) {
        }
        return false
    }

    fun readFileSize(path: String, out: Point): Boolean {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        // This constructor sits outside any try, so a path that cannot be opened throws instead of
        // returning false.
        val ins = FileInputStream(path)
        BitmapFactory.decodeFileDescriptor(ins.fd, null, opts)
        try {
            ins.close()
        } catch (ignore: Exception) {
        }
        if (opts.outWidth != 0 && opts.outHeight != 0) {
            out.x = opts.outWidth
            out.y = opts.outHeight
            return true
        }
        return false
    }

    fun adjustBrightness(bitmap: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        // Each channel is shifted by the colour's channel minus 50, so a red of 80 adds 30 to
        // every pixel's red.
        val neutral = 50
        val matrix = ColorMatrix()
        matrix.set(floatArrayOf(
            1f, 0f, 0f, 0f, (Color.red(color) - neutral).toFloat(),
            0f, 1f, 0f, 0f, (Color.green(color) - neutral).toFloat(),
            0f, 0f, 1f, 0f, (Color.blue(color) - neutral).toFloat(),
            0f, 0f, 0f, 1f, 0f))
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(matrix)

        val canvas = Canvas(result)
        // The white fill shows through transparent source pixels, so the result has no
        // transparency.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }
}
