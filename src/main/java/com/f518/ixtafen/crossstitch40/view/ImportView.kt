/*
 * Turns a picked image into a small, colour-reduced pattern preview. loadFromUri decodes and
 * centre-crops the image on a pool thread into sourceBitmap, at most 240 px on its long side, then
 * picks a default size and colour count and schedules updateBitmap. updateBitmap rescales
 * sourceBitmap to widthPx×heightPx into scaledBitmap and quantises that into resultBitmap. onDraw
 * shows resultBitmap fitted and turned by the current quarter-turn count, and getImportBitmap
 * returns it with the same turn applied. The slider methods only change target values;
 * refreshImport rebuilds the result.
 */
package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.quant.QuantOptions
import com.ixtafen.quant.Quantizer
import com.f518.ixtafen.crossstitch40.listener.ImportCallback
import com.f518.ixtafen.crossstitch40.widget.BackgroundDrawable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.math.min
import kotlin.math.roundToInt

class ImportView : View {
    /**
     * Target pattern size in cells before rotation; the longer side starts at 140, and the sliders
     * set it to 80 plus 10 per step.
     */
    private var heightPx = 140
    private var widthPx = 140

    /**
     * Size scaledBitmap was last built at; compared with widthPx and heightPx to decide whether to
     * rescale.
     */
    private var scaledHeight = 0
    private var scaledWidth = 0
    /**
     * Lower end of the colour slider: 8, or fewer when the picture has fewer distinct colours.
     * colorNum is this plus the slider value.
     */
    private var minColorNum = 8
    var colorNum = 32
        private set

    /**
     * Count of clockwise quarter turns, only ever incremented. It is read modulo 2 for
     * width/height swaps and modulo 4 for the pixel rotation.
     */
    private var rotation = 0
    private var widthFirst = true
    /**
     * The first argument of PaintFlagsDrawFilter lists the flags to clear, so this strips
     * anti-aliasing and bitmap filtering at draw time. Each quantised pixel then stays a
     * hard-edged square when enlarged.
     */
    private val drawFilter = PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG, 0)

    /**
     * sourceBitmap is the cropped decode, scaledBitmap its copy at the target size, and
     * resultBitmap the quantised copy that is drawn and exported.
     */
    private var sourceBitmap: Bitmap? = null
    private var scaledBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null

    /**
     * Colour count the current resultBitmap was quantised with.
     */
    private var lastColorNum: Int = 32
    private val matrix = Matrix()

    private val padding = 16 * resources.displayMetrics.density
    private val colorPaint = Paint()
    private val bitmapPaint = Paint()

    constructor(context: Context) : super(context) {
        background = BackgroundDrawable.BackgroundDrawableBuilder(context).build()
        colorPaint.colorFilter = ColorMatrixColorFilter(floatArrayOf(
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f))
        bitmapPaint.isFilterBitmap = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        background = BackgroundDrawable.BackgroundDrawableBuilder(context).build()
        colorPaint.colorFilter = ColorMatrixColorFilter(floatArrayOf(
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f))
        bitmapPaint.isFilterBitmap = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        background = BackgroundDrawable.BackgroundDrawableBuilder(context).build()
        colorPaint.colorFilter = ColorMatrixColorFilter(floatArrayOf(
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0.33f, 0.59f, 0.11f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f))
        bitmapPaint.isFilterBitmap = false
    }

    private fun scheduleUpdate() {
        PriorityThreadPool.post(Runnable { ImportView.updateBitmap(this) })
    }

    private fun getSizeTextInfo(): String {
        // The text is height first: a 140-wide, 105-tall pattern reads 105X140, and after an odd
        // number of turns 140X105.
        return if (rotation % 2 == 0) "${heightPx}X${widthPx}" else "${widthPx}X${heightPx}"
    }

    /**
     * Writes width and height as seen after rotation, swapping them for an odd number of turns.
     */
    fun copySizeTo(out: Point) {
        if (rotation % 2 == 0) {
            out.x = widthPx
            out.y = heightPx
        } else {
            out.x = heightPx
            out.y = widthPx
        }
    }

    fun getImportBitmap(): Bitmap? {
        val source = resultBitmap ?: return null
        // rotation % 4 selects the turn. The pixel loops map (i, j) of the W×H source into the
        // output array, and for quarter turns the output is H wide and W tall.
        val rot = rotation % 4
        if (rot == 0) return source
        var W = source.width
        var H = source.height
        val pixels = IntArray(W * H)
        source.getPixels(pixels, 0, W, 0, 0, W, H)

        val pixelsRotate = IntArray(W * H)
        if (rot == 2) {
            // 180
            for (j in 0 until H) {
                for (i in 0 until W) {
                    pixelsRotate[W * H - 1 - (i + j * W)] = pixels[i + j * W]
                }
            }
        } else if (rot == 1) {
            // 90
            for (j in 0 until H) {
                for (i in 0 until W) {
                    // Clockwise: source (i, j) lands at column H-1-j of row i. With W=3 and H=2,
                    // the top-left pixel goes to index 1, the top-right corner of the 2-wide
                    // result.
                    pixelsRotate[i * H + H - j - 1] = pixels[i + j * W]
                }
            }
            val t = W
            W = H
            H = t
        } else {
            // 270
            for (j in 0 until H) {
                for (i in 0 until W) {
                    // Anticlockwise: source (i, j) lands at column j of row W-1-i, so the top-left
                    // pixel ends at the bottom-left.
                    pixelsRotate[(W - 1 - i) * H + j] = pixels[i + j * W]
                }
            }
            val t = W
            W = H
            H = t
        }

        return Bitmap.createBitmap(pixelsRotate, W, H, Bitmap.Config.ARGB_8888)
    }

    fun updateColorNum(value: Int): String {
        // Slider value 0 gives minColorNum; with the defaults, value 24 gives 32. The quantised
        // result is not rebuilt until refreshImport.
        colorNum = minColorNum + value
        return colorNum.toString()
    }

    fun refreshImport() {
        scheduleUpdate()
    }

    fun applySliderSize(value: Int, textPoint: Point): String {
        val source = resultBitmap ?: return "0X0"
        val w = source.width
        val h = source.height
        if (widthFirst) {
            // The longer side follows the slider (value 0 gives 80, value 6 gives 140), and the
            // other side keeps resultBitmap's aspect by integer division. With a 140×105 result,
            // value 2 gives 100×75.
            widthPx = value * 10 + 80
            heightPx = widthPx * h / w
        } else {
            heightPx = value * 10 + 80
            widthPx = heightPx * w / h
        }
        // textPoint gets the unrotated size, while the returned text follows the rotation.
        textPoint.x = widthPx
        textPoint.y = heightPx

        return getSizeTextInfo()
    }

    fun loadFromUri(uri: Uri, callback: ImportCallback?) {
        PriorityThreadPool.post(Runnable {
            val cr = context.contentResolver
            var inputStream: InputStream? = null
            try {
                // The descriptor is used only to read the image bounds; the full decode goes
                // through a separate input stream.
                val fd = cr.openFileDescriptor(uri, "r")
                if (fd == null) {
                    post { notifyCancelled(callback) }
                    return@Runnable
                }

                val options = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
                BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, options)
                fd.close()
                val ow = options.outWidth
                val oh = options.outHeight
                var destWidth: Int
                var destHeight: Int
                // Pictures more than twice as tall as wide are cropped to 1:2, and pictures more
                // than twice as wide to 2:1; others keep their ratio. The long side is capped at
                // 240, and the sample size is the integer ratio of the long side to that cap. A
                // 4000×3000 photo gives 240×180 with sample size 16; 1000×3000 gives 120×240 with
                // sample size 12.
                val sampleSize = when {
                    oh > ow * 2f -> {
                        destHeight = min(240, oh)
                        destWidth = (destHeight * 0.5f).roundToInt()
                        options.outHeight / destHeight
                    }
                    ow > oh * 2f -> {
                        destWidth = min(240, ow)
                        destHeight = (destWidth / 2f).roundToInt()
                        options.outWidth / destWidth
                    }
                    oh > ow -> {
                        destHeight = min(240, oh)
                        destWidth = options.outWidth * destHeight / options.outHeight
                        options.outHeight / destHeight
                    }
                    else -> {
                        destWidth = min(240, ow)
                        destHeight = options.outHeight * destWidth / options.outWidth
                        options.outWidth / destWidth
                    }
                }

                inputStream = cr.openInputStream(uri)

                options.inJustDecodeBounds = false
                options.inSampleSize = sampleSize
                val source = BitmapFactory.decodeStream(inputStream, null, options)
                // A failed decode or a non-positive target size reports a decode failure.
                if (source != null && destWidth > 0 && destHeight > 0) {
                    val dest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888)
                    sourceBitmap = dest
                    val centerRect = Rect()
                    // Takes the largest centred region of the decode that has the target's aspect.
                    // For a 125×375 decode into 120×240, the region is rows 62 to 312 across the
                    // full width.
                    if (source.width * destHeight > source.height * destWidth) {
                        val x = (source.width - source.height * destWidth / destHeight) / 2
                        centerRect.set(x, 0, (source.width + source.height * destWidth / destHeight) / 2, source.height)
                    } else {
                        val y = (source.height - source.width * destHeight / destWidth) / 2
                        centerRect.set(0, y, source.width, (source.height + source.width * destHeight / destWidth) / 2)
                    }

                    // The longer side drives the size slider and starts at 140 cells, so a 240×180
                    // crop gives 140×105.
                    widthFirst = destWidth > destHeight
                    if (widthFirst) {
                        widthPx = 140
                        heightPx = widthPx * destHeight / destWidth
                    } else {
                        heightPx = 140
                        widthPx = heightPx * destWidth / destHeight
                    }

                    val canvas = Canvas(dest)
                    // A white fill underneath makes transparent areas of the image count as white
                    // in the colour tally and the quantisation.
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(source, centerRect, Rect(0, 0, destWidth, destHeight), null)

                    // Counts the distinct ARGB values of the crop to cap the colour range. A
                    // picture with 5 colours gets colorNum and minColorNum of 5, which leaves a
                    // slider range of zero.
                    val colorSet: MutableSet<Int> = HashSet(1000)
                    for (i in 0 until destWidth) {
                        for (j in 0 until destHeight) {
                            colorSet.add(dest.getPixel(i, j))
                        }
                    }
                    colorNum = Math.min(colorSet.size, 32)
                    minColorNum = Math.min(colorSet.size, 8)
                    // The scaled copy is the previous picture's, whatever its size.
                    scaledWidth = 0
                    scheduleUpdate()

                    // Callbacks run on the UI thread through post.
                    post { notifyLoaded(callback, this@ImportView) }
                } else {
                    post { notifyDecodeFailed(callback) }
                }
            } catch (e: FileNotFoundException) {
                post { notifyStreamFailed(callback) }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Draws the quantised result, so nothing appears until the first quantisation finishes.
        val sourceBitmap = resultBitmap ?: return
        if (0 == width || 0 == height) return

        var scaledBitmapWidth: Float
        var scaledBitmapHeight: Float
        if (rotation % 2 == 0) {
            // Fits the bitmap inside the view less 16dp of padding per side, scaling by whichever
            // side is tighter. On a 1000×800 px view at density 2, a 140×105 result scales by
            // (1000-64)/140 ≈ 6.69 to 936×702 and is centred.
            val scale = if (sourceBitmap.width * height > sourceBitmap.height * width) {
                (width - padding * 2) / sourceBitmap.width
            } else {
                (height - padding * 2) / sourceBitmap.height
            }
            scaledBitmapWidth = scale * sourceBitmap.width
            scaledBitmapHeight = scale * sourceBitmap.height

            matrix.setScale(scale, scale)
            matrix.postTranslate((width - scaledBitmapWidth) / 2, (height - scaledBitmapHeight) / 2)
        } else {
            // For an odd turn the bitmap's sides swap on screen, so its height is fitted against
            // the view width and its width against the view height.
            val scale = if (sourceBitmap.height * height > sourceBitmap.width * width) {
                (width - padding * 2) / sourceBitmap.height
            } else {
                (height - padding * 2) / sourceBitmap.width
            }
            scaledBitmapWidth = scale * sourceBitmap.width
            scaledBitmapHeight = scale * sourceBitmap.height

            matrix.setScale(scale, scale)
            matrix.postTranslate((width - scaledBitmapWidth) / 2, (height - scaledBitmapHeight) / 2)
        }
        // Rotation is applied last, about the view centre, so the centred image turns in place.
        matrix.postRotate(90f * rotation, width / 2f, height / 2f)

        canvas?.drawFilter = drawFilter
        canvas?.drawBitmap(sourceBitmap, matrix, bitmapPaint)
    }

    /**
     * Only the preview and the size text follow the turn; resultBitmap itself stays unrotated
     * until getImportBitmap.
     */
    fun rotate(): String {
        rotation++
        invalidate()
        return getSizeTextInfo()
    }

    companion object {
        /**
         * Runs on a pool thread; skipped when neither the picture, the size nor the colour count
         * changed since the last run.
         */
        private fun updateBitmap(view: ImportView) {
            val sourceBitmap = view.sourceBitmap
            if (null == sourceBitmap) return

            if (view.lastColorNum == view.colorNum && view.scaledHeight == view.heightPx && view.scaledWidth == view.widthPx) return

            // The scaled copy is rebuilt only when the target size changed or none exists yet, so
            // a colour-only change reuses it.
            if (view.scaledBitmap == null || view.scaledHeight != view.heightPx || view.scaledWidth != view.widthPx) {
                view.scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, view.widthPx, view.heightPx, true)
                view.scaledHeight = view.heightPx
                view.scaledWidth = view.widthPx
            }
            view.lastColorNum = view.colorNum
            // At least 2 colours are requested, since a single-coloured picture leaves colorNum at
            // 1. Dithering is off.
            val options = QuantOptions.Builder().setSpeed(3).setMaxColors(if (view.colorNum < 2) 2 else view.colorNum).setDither(0f).build()
            val bitmap = Quantizer.quantize(view.context, view.scaledBitmap, options)

            if (null != bitmap) {
                view.resultBitmap = bitmap
                // postInvalidate, because this runs off the UI thread.
                view.postInvalidate()
            }
        }

        private fun notifyCancelled(callback: ImportCallback?) {
            callback?.onFailed()
        }

        private fun notifyDecodeFailed(callback: ImportCallback?) {
            callback?.onFailed()
        }

        private fun notifyLoaded(callback: ImportCallback?, view: ImportView) {
            // The slider position is the offset above minColorNum, matching updateColorNum; the
            // size text is height first.
            callback?.onLoaded(view.colorNum - view.minColorNum, "${view.heightPx}X${view.widthPx}", view.colorNum.toString())
        }

        private fun notifyStreamFailed(callback: ImportCallback?) {
            callback?.onFailed()
        }
    }
}
