/*
 * A custom view that replays a stitched pattern into an offscreen bitmap, one cell at a time, and
 * shows that bitmap inside a frame or border on a wallpaper. loadPattern reads the pattern's order
 * list and colour grid, sizes the offscreen bitmap from the screen width, prepares the tinted
 * frame and the wallpaper shader, and then posts the view to a thread pool. On that pool thread,
 * run() draws textured tiles in the order the list gives and calls postInvalidate as it goes.
 * onDraw scales the current bitmap into the view. stop() sets a volatile flag that run() checks
 * between cells.
 */
package com.f518.ixtafen.crossstitch40.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.NinePatchDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.enums.Frame
import com.f518.ixtafen.crossstitch40.enums.Wallpaper
import com.f518.ixtafen.crossstitch40.importer.BitmapUtils
import com.f518.ixtafen.crossstitch40.importer.ColorHelper
import com.f518.ixtafen.crossstitch40.importer.NinePatchFactory
import java.io.InputStream
import kotlin.math.min
import kotlin.math.roundToInt

class ShareAnimatorView : View, Runnable {

    private lateinit var watermark: Bitmap
    /**
     * Layout as read here: [0] rows, [1] columns, [2] tile count, then palette metadata at [3] to
     * [2 + count], then encoded cell entries from index 3 + count onward.
     */
    private var order: ArrayList<Int>? = null
    /**
     * One cellSize-square tile per palette index, with index 0 as the white tile; kept across
     * loads only as described in run().
     */
    private var colorBitmaps: Array<Bitmap>? = null
    /**
     * Written by stop() and loadPattern and read inside run() on the pool thread, so it is
     * volatile.
     */
    @Volatile
    private var stopRequested = false
    /**
     * Side of one grid cell in canvasBitmap, in pixels; set by loadPattern and read by both run()
     * and onDraw.
     */
    private var cellSize = 1
    /**
     * Drawing target of run(); onDraw reads the same bitmap while it is being filled.
     */
    private var canvasBitmap: Bitmap? = null
    /**
     * Tinted frame image; circle frames draw it directly instead of the nine-patch.
     */
    private var overlayBitmap: Bitmap? = null
    private var shader: BitmapShader? = null
    /**
     * Number of grid columns (offsetX) or rows (offsetY) cut from the left or top, so that a
     * circle frame shows a centred square window.
     */
    private var offsetX = 0
    private var offsetY = 0
    private var frame: Frame? = null
    private var wallpaper: Wallpaper? = null
    private val srcRect = Rect()
    private val dstRect = Rect()
    private val paint = Paint()
    private var frameDrawable: NinePatchDrawable? = null
    private var colorMap: Array<IntArray>? = null
    /**
     * Border colour, updated only for frames without a raw image.
     */
    private var color = Color.WHITE

    constructor(context: Context?) : super(context) {
        // All three constructors do the same setup; filtering smooths the tiles when onDraw scales
        // the bitmap.
        watermark = BitmapFactory.decodeResource(resources, R.drawable.ic_watermaker)
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        watermark = BitmapFactory.decodeResource(resources, R.drawable.ic_watermaker)
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        watermark = BitmapFactory.decodeResource(resources, R.drawable.ic_watermaker)
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    /**
     * run() sees this between cells and leaves the ordered pass, but it still runs the fill-in
     * pass and refreshes, so the finished picture appears at once.
     */
    fun stop() {
        stopRequested = true
    }

    /**
     * Returns false when the pattern or its order is missing; otherwise sizes the canvas, loads
     * frame and wallpaper, and starts run() on the pool.
     */
    fun loadPattern(frame: Frame, wallpaper: Wallpaper, color: Int, tintColor: Int, patternId: Long): Boolean {
        val pattern = WorkRepository().findData(patternId) ?: return false
        order = pattern.orderList ?: return false
        colorMap = pattern.colorGrid

        val rows: Int = order!![0]
        val columns: Int = order!![1]

        this.frame = frame
        this.wallpaper = wallpaper

        // Scales layout values from a 1080-pixel-wide reference and multiplies them by 3; on a
        // 1080-pixel screen ratio is 3 and widthAvailable is 1080 - 162 - 12 = 906.
        val ratio = 3f * resources.displayMetrics.widthPixels / 1080f
        val widthAvailable = (resources.displayMetrics.widthPixels - 54 * ratio - 4 * ratio).toInt()

        // Circle frames use a square of min(rows, columns) cells centred on the grid; for example,
        // 60 rows and 40 columns give size 40, offsetY 10, offsetX 0, cellSize 906 / 40 = 22 and
        // an 880x880 bitmap.
        if (frame.isCircle) {
            val size = min(rows, columns)
            cellSize = widthAvailable / size
            canvasBitmap = Bitmap.createBitmap(cellSize * size, cellSize * size, Bitmap.Config.ARGB_8888)
            offsetY = (rows - size) / 2
            offsetX = (columns - size) / 2
        } else {
            // Only the width limits cellSize here, so the bitmap height follows the row count.
            cellSize = widthAvailable / columns
            offsetY = 0
            offsetX = 0
            canvasBitmap = Bitmap.createBitmap(cellSize * columns, cellSize * rows, Bitmap.Config.ARGB_8888)
        }
        // Kotlin's indexed set calls Rect.set(left, top, right, bottom), so srcRect covers the
        // whole bitmap.
        srcRect[0, 0, canvasBitmap!!.width] = canvasBitmap!!.height
        // The tiles, frame and wallpaper of an earlier pattern are not this one's.
        colorBitmaps = null
        frameDrawable = null
        shader = null

        // With a frame image, color tints the frame and this.color keeps its earlier value;
        // without one, color becomes the plain border colour.
        if (frame.rawId != -1) {
            var inputStream: InputStream? = null
            try {
                inputStream = resources.openRawResource(frame.rawId)
                val decodeStream = BitmapFactory.decodeStream(inputStream)
                if (decodeStream != null) {
                    overlayBitmap = BitmapUtils.tintBitmap(decodeStream, color, enhance = frame.isSpecial)
                    frameDrawable = NinePatchFactory.create(resources, overlayBitmap!!, resources.displayMetrics.widthPixels)
                }
            } finally {
                // Errors from close are ignored so that they do not fail a load that already
                // decoded.
                if (inputStream != null)
                    try {
                        inputStream.close()
                    } catch (e: Exception) {
                    }
            }
        } else {
            this.color = color
        }

        // The wallpaper is tinted with tintColor and tiled in both directions over the view
        // background.
        if (!wallpaper.isEmpty) {
            val bitmap = BitmapFactory.decodeResource(resources, wallpaper.drawableId)
            if (bitmap != null) {
                val tinted = BitmapUtils.tintBitmap(bitmap, tintColor)
                shader = BitmapShader(tinted, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        }

        // Reset here, not in run(), so a load can replay after stop() and a stop() made before run()
        // starts still holds.
        stopRequested = false
        // The view itself is the Runnable, so the drawing runs on the pool thread and this returns
        // at once.
        PriorityThreadPool.post(this)
        return true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)

        // Until a load succeeds there is nothing to show but white.
        val overlay = canvasBitmap ?: return
        val ratio = 3f * resources.displayMetrics.widthPixels / 1080f
        paint.shader = shader

        // With a wallpaper shader this rect shows the tiled wallpaper; without one it is plain
        // white.
        paint.color = Color.WHITE
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        val frameDrawable = frameDrawable
        // With no frame, the bitmap is fitted into the view less 58 * ratio while its aspect ratio
        // is kept; with a 1080x1200 view at ratio 3 and an 880x880 bitmap, the limits are 906x1026
        // and the result is 906x906.
        if (frameDrawable == null) {
            var imageWidth = (width - 54 * ratio - ratio * 4).toInt()
            var imageHeight = (height - 54 * ratio - ratio * 4).toInt()
            if (overlay.height * imageWidth > overlay.width * imageHeight) {
                imageWidth = overlay.width * imageHeight / overlay.height
            } else {
                imageHeight = overlay.height * imageWidth / overlay.width
            }

            dstRect.left = (width - imageWidth) / 2
            dstRect.top = (height - imageHeight) / 2
            dstRect.right = (width + imageWidth) / 2
            dstRect.bottom = (height + imageHeight) / 2

            // A border of 2 * ratio on each side, in the chosen colour, is drawn under the
            // picture.
            val output = RectF(dstRect.left - ratio * 2, dstRect.top - ratio * 2, dstRect.right + ratio * 2, dstRect.bottom + ratio * 2)
            paint.shader = null
            paint.color = color
            canvas.drawRect(output, paint)
            canvas.drawBitmap(overlay, srcRect, dstRect, paint)
        } else {
            // The nine-patch padding marks the inner area where the picture goes.
            val patched = Rect()
            frameDrawable.getPadding(patched)

            var shadowTop = 0
            var shadowLeft = 0
            var imageWidth: Int
            var imageHeight: Int
            // A circle frame is fitted by its own aspect ratio, and its padding is scaled by the
            // same factor as its height.
            if (frame?.isCircle == true) {
                var rectWidth = (width - 54 * ratio).toInt()
                var rectHeight = (height - 54 * ratio).toInt()
                if (frameDrawable.intrinsicHeight * rectWidth > frameDrawable.intrinsicWidth * rectHeight) {
                    rectWidth = frameDrawable.intrinsicWidth * rectHeight / frameDrawable.intrinsicHeight
                } else {
                    rectHeight = frameDrawable.intrinsicHeight * rectWidth / frameDrawable.intrinsicWidth
                }

                val scale = rectHeight.toFloat() / frameDrawable.intrinsicHeight
                patched.left = (patched.left * scale).toInt()
                patched.right = (patched.right * scale).toInt()
                patched.top = (patched.top * scale).toInt()
                patched.bottom = (patched.bottom * scale).toInt()

                imageWidth = rectWidth
                imageHeight = rectHeight
            } else {
                // Square frames keep a margin of 27 * ratio per side; frames with a shadow use 19
                // * ratio and move down by 6 * ratio (shadowLeft is 0).
                var margin = 27 * ratio

                if (frame?.hasShadow == true) {
                    shadowTop = (6 * ratio).toInt()
                    margin = 19 * ratio
                    shadowLeft = (0 * ratio).toInt()
                }

                // The picture is fitted into the space inside the padding, and the padding is then
                // added back, so imageWidth and imageHeight give the outer bounds of the frame.
                imageWidth = (width - 2 * margin - patched.left - patched.right).toInt()
                imageHeight = (height - 2 * margin - patched.top - patched.bottom).toInt()
                if (overlay.height * imageWidth > overlay.width * imageHeight) {
                    imageWidth = overlay.width * imageHeight / overlay.height
                } else {
                    imageHeight = overlay.height * imageWidth / overlay.width
                }

                imageWidth += patched.left + patched.right
                imageHeight += patched.top + patched.bottom
            }

            val rect = Rect()
            rect.left = (width - imageWidth) / 2 + shadowLeft
            rect.right = rect.left + imageWidth
            rect.top = (height - imageHeight) / 2 + shadowTop
            rect.bottom = rect.top + imageHeight

            // The picture goes in the frame bounds, inset by the padding.
            dstRect.left = rect.left + patched.left
            dstRect.right = rect.right - patched.right
            dstRect.top = rect.top + patched.top
            dstRect.bottom = rect.bottom - patched.bottom

            paint.shader = null
            canvas.drawBitmap(overlay, srcRect, dstRect, paint)

            if (frame?.isCircle == true) {
                val overlayBitmap = overlayBitmap ?: return
                // On a 1080-pixel screen ratio is 3, so one pixel is trimmed from each edge of the
                // frame image before it is stretched over rect.
                val borderWidth = (3 / ratio).roundToInt()
                canvas.drawBitmap(overlayBitmap, Rect(borderWidth, borderWidth, overlayBitmap.width - borderWidth, overlayBitmap.height - borderWidth), rect, null)
            } else {
                frameDrawable.bounds = rect
                frameDrawable.draw(canvas)
            }

            // The watermark sits at the right edge, 8 * ratio above the bottom; it is drawn only
            // on this framed path.
            canvas.drawBitmap(watermark, (width - watermark.width).toFloat(), height - watermark.height - 8 * ratio, null)
        }
    }

    override fun run() {
        // Without a completed load there is nothing to draw.
        val order = order ?: return
        val canvasBitmap = canvasBitmap ?: return
        val cellSize = cellSize
        val rows: Int = order[0]
        val columns: Int = order[1]

        // Marks cells that were drawn with a non-white tile; the fill-in pass at the end draws
        // every other cell.
        val finishedPoints = Array(rows) { BooleanArray(columns) }
        // Colour tiles are reused only when the cached count matches order[2]; loadPattern drops
        // them, so only a replay of the same pattern reuses them.
        val colorBitmaps = if (order[2] == colorBitmaps?.size) {
            colorBitmaps!!
        } else {
            // The stitch texture is scaled down to a single cell.
            val big = BitmapFactory.decodeResource(resources, R.drawable.pattern2)
            val pattern2 = Bitmap.createScaledBitmap(big, cellSize, cellSize, true)
            // Tile 0 is plain white; every other tile is the stitch texture shaded by its palette
            // entry at order[it + 3], or left white when that entry is not of type PALETTE.
            colorBitmaps = Array(order[2]) {
                if (it == 0) {
                    val b = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888)
                    Canvas(b).drawColor(Color.WHITE)
                    b
                } else {
                    val meta = order[it + 3]
                    BitmapUtils.adjustBrightness(
                            pattern2,
                            if (ColorHelper.typeOf(meta) == PALETTE) {
                                ColorHelper.colorOf(meta)
                            } else {
                                Color.WHITE
                            }
                    )
                }
            }
            colorBitmaps!!
        }

        // With a circle crop, the drawn window spans grid rows (or columns) from jumpStart up to,
        // but not including, jumpEnd; at most one offset is non-zero, because size is the smaller
        // side. For example, offsetY 10 and 880 / 22 give rows 10 to 49.
        var jumpStart = 0
        var jumpEnd = 0

        var stepByRow = false
        var stepByCol = false
        if (offsetY != 0) {
            jumpStart = offsetY
            jumpEnd = jumpStart + canvasBitmap.height / cellSize
            stepByRow = true
        } else if (offsetX != 0) {
            jumpStart = offsetX
            jumpEnd = jumpStart + canvasBitmap.width / cellSize
            stepByCol = true
        }

        // Cell entries start after the header and the metadata of each tile.
        var i = 3 + colorBitmaps.size
        val canvas = Canvas(canvasBitmap)
        val paint: Paint?
        if (frame?.isCircle == true) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            canvas.drawCircle(canvas.width / 2f, canvas.height / 2f, canvas.width / 2f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        } else {
            // A null paint draws tiles as they are, over white.
            paint = null
            canvas.drawColor(Color.WHITE)
        }

        outer@ while (!stopRequested && i < order.size) {

            val start = order[i]

            var colorDepth = ColorHelper.bitmapIndex(start)
            var row = ColorHelper.row(start)
            var column = ColorHelper.column(start)

            var type = ColorHelper.typeOf(start)
            //连续的同类点位一次画完再刷新
            if (type == BATCH) {
                do {

                    canvas.drawBitmap(colorBitmaps[colorDepth], ((column - offsetX) * cellSize).toFloat(), ((row - offsetY) * cellSize).toFloat(), paint)
                    finishedPoints[row][column] = colorDepth != 0
                    i++
                    if (i >= order.size || stopRequested)
                        break@outer

                    val next = order[i]
                    colorDepth = ColorHelper.bitmapIndex(next)
                    row = ColorHelper.row(next)
                    column = ColorHelper.column(next)
                    type = ColorHelper.typeOf(next)

                } while (type == BATCH)

                postInvalidate()
            }

            //只画可见区域内的
            val outside = (stepByRow && (row < jumpStart || row >= jumpEnd)) ||
                    (stepByCol && (column < jumpStart || column >= jumpEnd))
            if (!outside) {
                canvas.drawBitmap(colorBitmaps[colorDepth], ((column - offsetX) * cellSize).toFloat(), ((row - offsetY) * cellSize).toFloat(), paint)
                finishedPoints[row][column] = colorDepth != 0
                // The refresh and the 10 ms pause come on entry indexes that are multiples of 30,
                // which paces the animation.
                if (i % 30 == 0) {
                    postInvalidate()
                    SystemClock.sleep(10)
                }
                i++
            } else {
                i++
            }
        }

        //之前漏掉的颜色
        val colorMap = colorMap
        // Each colour-grid value is used directly as a tile index.
        if (colorMap != null && rows > 0) {
            run {
                var row = 0
                while (row < rows) {
                    var column = 0
                    while (column < columns) {
                        if (!finishedPoints[row][column]) {
                            canvas.drawBitmap(colorBitmaps[colorMap[row][column]], ((column - offsetX) * cellSize).toFloat(), ((row - offsetY) * cellSize).toFloat(), paint)
                        }
                        column++
                    }
                    row++
                }
            }
        }

        // Shows whatever the passes drew last.
        postInvalidate()
    }

    companion object {
        /**
         * Compared against ColorHelper.typeOf results.
         */
        private const val PALETTE = -0x40000000
        private const val BATCH = 0x4000000
    }
}
