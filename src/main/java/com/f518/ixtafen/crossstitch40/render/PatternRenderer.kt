/*
 * Renders a stitched work, stored as a flat integer list, into an image: the cell grid sits inside
 * an optional tinted frame over a white or tiled, tinted wallpaper background, with a watermark on
 * top. Builder loads the work and checks its inputs. The constructor then works out the whole
 * layout (cell size, offsets, canvas size) on the caller's thread and posts the renderer to a
 * background pool. run paints cells into patternBitmap in list order. In streaming mode it keeps
 * sending whole frames through FrameEncoder to a temporary file that is renamed at the end;
 * otherwise it composes once into a bitmap saved to the output path.
 */
package com.f518.ixtafen.crossstitch40.render

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.NinePatchDrawable
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.enums.Frame
import com.f518.ixtafen.crossstitch40.enums.Wallpaper
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.BitmapUtils
import com.f518.ixtafen.crossstitch40.importer.ColorHelper
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.importer.FrameEncoder
import com.f518.ixtafen.crossstitch40.importer.NinePatchFactory
import com.f518.ixtafen.crossstitch40.listener.ProgressListener
import java.io.File
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Decodes a pattern work + style (frame and wall paper) and composes them into the actual image.
 * There are two ways to work: streaming through an encoder, or rendering into a single bitmap.
 */
class PatternRenderer private constructor(
    val resources: Resources, private val outputPath: String, private val order: ArrayList<Int>,
    private val colorGrid: Array<IntArray>?, frame: Frame, wallpaper: Wallpaper, frameColor: Int, wallpaperColor: Int,
    private val streaming: Boolean, private var listener: ProgressListener?
) : Runnable {

    /**
     * srcRect and dstRect are set only when a circular frame keeps its bitmap: srcRect trims a
     * margin off that bitmap, and dstRect is the frame rectangle it is stretched into.
     */
    private val srcRect = Rect()
    private val dstRect = Rect()
    /**
     * Border drawn behind the pattern when there is a wallpaper but no frame; it stays empty
     * otherwise.
     */
    private val gridRect = RectF()
    private val gridPaint = Paint()
    /**
     * Fills the whole output canvas: plain white, or a repeating tinted wallpaper shader that
     * replaces the color once set.
     */
    private val backgroundPaint = Paint()
    private val watermark: Bitmap
    /**
     * True for circular frames; the pattern is then cropped to a centered square and masked to a
     * disc.
     */
    private val circular: Boolean

    /**
     * Read from order[0] and order[1]; the full grid size, which can be larger than the drawn
     * square in circular mode.
     */
    private val rowCount: Int
    private val columnCount: Int

    /**
     * Marks cells already drawn with a non-zero palette index, so the final colorGrid pass fills
     * only the rest; cells drawn with index 0 count as unpainted.
     */
    private val paintedGrid: Array<BooleanArray>
    /**
     * First drawn row and column of the centered square in circular mode, zero otherwise;
     * subtracted from every cell position when drawing.
     */
    private var rowOffset = 0
    private var columnOffset = 0
    /**
     * Nine-patch laid out to frameRect; it stays null when frame.rawId is -1 or the raw resource
     * does not decode.
     */
    private var frameDrawable: NinePatchDrawable? = null
    /**
     * Set only for circular frames, which are drawn from this bitmap stretched into dstRect
     * instead of through the nine-patch.
     */
    private var frameBitmap: Bitmap? = null
    private val noWallpaper: Boolean
    /**
     * Side of one square cell in pixels; patternBitmap is cellSize times the used column and row
     * counts.
     */
    private var cellSize = 0

    private val offsetX: Float
    private val offsetY: Float
    private var patternBitmap: Bitmap
    /**
     * Encoder target in streaming mode: outputPath plus ".temp", renamed to outputPath only after
     * a complete, uncancelled render.
     */
    private val tempPath: String

    /**
     * Only one of encoder or outputBitmap/outputCanvas is created, depending on streaming.
     */
    private var encoder: FrameEncoder? = null
    private var outputBitmap: Bitmap? = null
    private var outputCanvas: Canvas? = null

    private val watermarkX: Float
    private val watermarkY: Float

    /**
     * Written by cancel on another thread and read by run between cells, so it must stay volatile.
     */
    @Volatile
    private var cancelled = false

    init {
        watermark = BitmapFactory.decodeResource(resources, R.drawable.ic_watermaker)

        // Halving and then doubling in integers rounds down to an even size: 1081 becomes 1080.
        // Both sides start from the screen width, which gives a square canvas.
        var width = resources.displayMetrics.widthPixels / 2 * 2
        var height = resources.displayMetrics.widthPixels / 2 * 2

        circular = frame.isCircle
        var usedCols = 0
        var usedRows = 0
        rowCount = order[0]
        columnCount = order[1]
        // With this flag set, the canvas starts at 100 pixels per cell instead: 40 rows by 30
        // columns gives 3000 wide by 4000 high.
        if (AppConfig.isInterstitialEnabled) {
            width = columnCount * 100
            height = rowCount * 100
        }

        paintedGrid = Array(rowCount) { BooleanArray(columnCount) }
        // Circular frames show only the largest centered square: a 40 by 30 grid uses 30 by 30,
        // with rowOffset 5 and columnOffset 0.
        if (circular) {
            val size = rowCount.coerceAtMost(columnCount)
            usedRows = size
            usedCols = size
            rowOffset = (rowCount - size) / 2
            columnOffset = (columnCount - size) / 2
        } else {
            usedRows = rowCount
            usedCols = columnCount
        }

        // Layout unit relative to a 1080 pixel wide canvas: width 1080 gives scale 3 and width 720
        // gives 2. The margins below are multiples of it.
        val scale = width * 3f / 1080

        // Initialize the frame
        if (frame.rawId != -1) {
            // The stream is closed in finally even when decoding throws, and errors from close are
            // ignored.
            var inputStream: InputStream? = null
            try {
                inputStream = resources.openRawResource(frame.rawId)
                val frameDecoded = BitmapFactory.decodeStream(inputStream)
                if (frameDecoded != null) {
                    val tinted = BitmapUtils.tintBitmap(frameDecoded, frameColor, enhance = frame.isSpecial)
                    // The nine-patch is built for the current canvas width; its padding drives
                    // where the pattern is placed below.
                    frameDrawable = NinePatchFactory.create(resources, tinted, width)
                    // The tinted bitmap is kept only for circles, and drawing uses it instead of
                    // the nine-patch whenever it is non-null.
                    if (circular) {
                        frameBitmap = tinted
                    }
                }
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
            }
        }

        // initialize wallpaper
        val noWallpaper = wallpaper.isEmpty
        this.noWallpaper = noWallpaper
        backgroundPaint.color = Color.WHITE
        backgroundPaint.style = Paint.Style.FILL
        // When the wallpaper resource does not decode, the paint keeps its plain white fill.
        if (!noWallpaper) {
            val wallpaperDecoded = BitmapFactory.decodeResource(resources, wallpaper.drawableId)
            if (wallpaperDecoded != null) {
                val tinted = BitmapUtils.tintBitmap(wallpaperDecoded, wallpaperColor)
                val shader = BitmapShader(tinted, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                backgroundPaint.shader = shader
            }
        }
        val patternWidth: Int
        val patternHeight: Int

        // Each branch must assign cellSize, patternWidth, patternHeight, offsetX and offsetY.
        // Without a wallpaper, width and height shrink to hug the pattern.
        if (frameDrawable == null) {
            // No external frame, but a simple border
            if (noWallpaper) {
                // Width 1080 and 50 used columns give cellSize 21, a 1050 wide pattern and a 1050
                // wide canvas; 40 rows give height 840. The pattern fills the canvas, so both
                // offsets are zero.
                cellSize = width / usedCols
                patternWidth = cellSize * usedCols
                patternHeight = cellSize * usedRows
                width = patternWidth / 2 * 2
                height = patternHeight / 2 * 2
                offsetX = 0f
                offsetY = 0f
            } else {
                // Keeps a wallpaper margin of 54 times scale plus 4 times scale for the border,
                // and divides by the larger grid side so both sides fit. Width 1080, scale 3 and a
                // 50 by 40 grid give (1080 - 162 - 12) / 50 = 18.
                cellSize = (width.toFloat() - 18 * 3 * scale - 2 * 2 * scale).toInt() / usedCols.coerceAtLeast(usedRows)
                patternWidth = cellSize * usedCols
                patternHeight = cellSize * usedRows

                // Centers the pattern: in the same example, 900 by 720 on a 1080 square gives
                // offsets 90 and 180.
                offsetX = (width.toFloat() - patternWidth) / 2
                offsetY = (height.toFloat() - patternHeight) / 2

                // The border reaches 2 times scale past the pattern on the left and top, and 4
                // times scale past its right and bottom edges.
                gridRect.set(
                    offsetX - 2 * scale,
                    offsetY - 2 * scale,
                    offsetX + patternWidth + 2 * 2 * scale,
                    offsetY + patternHeight + 2 * 2 * scale
                )
                gridPaint.style = Paint.Style.FILL
                gridPaint.color = frameColor
            }
        } else {
            // With an external frame, obtain the frame parameters first
            val padding = Rect()
            // The padding is the nine-patch content inset, in the drawable's own pixels until it
            // is rescaled below.
            frameDrawable?.getPadding(padding)

            var left = 0
            var top = 0
            // Shadowed rectangular frames are shifted down by 6 times scale; the left shift is
            // zero.
            if (frame.hasShadow && !frame.isCircle) {
                left = (0 * scale).toInt()
                top = (6 * scale).toInt()
            }

            if (noWallpaper) {
                var inc = 0
                if (frame.isCircle) {
                    // For circular frames, the padding is scaled from the drawable's intrinsic
                    // width to the canvas width before cells are sized.
                    val ratio = width.toFloat() / frameDrawable!!.intrinsicWidth
                    padding.left = (padding.left * ratio).toInt()
                    padding.right = (padding.right * ratio).toInt()
                    padding.top = (padding.top * ratio).toInt()
                    padding.bottom = (padding.bottom * ratio).toInt()
                } else if (frame.hasShadow) {
                    // With a shadowed frame the pattern grows by 16 times scale into the padding;
                    // the same amount comes back off the canvas size below.
                    inc = (8 * scale * 2).toInt()
                }
                // Fills the width between the paddings: width 1080, padding 60 on each side, no
                // inc and 48 columns give cellSize 20.
                cellSize =
                    (width - padding.left - padding.right + inc) / usedCols
                patternWidth = cellSize * usedCols
                patternHeight = cellSize * usedRows
                width = (padding.left + patternWidth + padding.right - inc) / 2 * 2
                height = (padding.top + patternHeight + padding.bottom - inc) / 2 * 2
            } else {
                if (frame.isCircle) {
                    // For a circular frame, scale the padding to the size the frame is fitted to.
                    val tmpWidth = (width - 18 * 3 * scale).toInt()
                    // Keeps 54 times scale of wallpaper margin around the circular frame.
                    val tmpHeight = (height - 18 * 3 * scale).toInt()
                    val percent: Float
                    // Compares aspect ratios by cross-multiplying: true when the free area is
                    // relatively wider than the drawable, so height limits the fit.
                    if (tmpWidth * frameDrawable!!.intrinsicHeight > tmpHeight * frameDrawable!!.intrinsicWidth) {
                        percent = tmpHeight.toFloat() / frameDrawable!!.intrinsicHeight
                        // Adding 0.99 before truncating rounds up except for near-whole quotients:
                        // 17.3 becomes 18, while 17.0 stays 17.
                        cellSize =
                            ((tmpHeight - (padding.left + padding.right) * percent) / usedCols + 0.99f).toInt()
                    } else {
                        percent = tmpWidth.toFloat() / frameDrawable!!.intrinsicWidth
                        cellSize =
                            ((tmpWidth - (padding.top + padding.bottom) * percent) / usedRows + 0.99f).toInt()
                    }
                    // Converts the padding to the fitted scale so that frameRect below surrounds
                    // the pattern.
                    padding.left = (padding.left * percent).toInt()
                    padding.right = (padding.right * percent).toInt()
                    padding.top = (padding.top * percent).toInt()
                    padding.bottom = (padding.bottom * percent).toInt()
                } else {
                    // Margin kept between the frame and the canvas edge.
                    var bound: Float
                    if (frame.hasShadow && !frame.isCircle) {
                        bound = 19 * scale
                    } else {
                        bound = 27 * scale
                    }
                    val tmpWidth = (width - 2 * bound - padding.left - padding.right).toInt()
                    val tmpHeight = (height - 2 * bound - padding.top - padding.bottom).toInt()

                    // Picks the tighter side, comparing tmpWidth/usedCols with tmpHeight/usedRows
                    // without dividing. An 800 by 600 free area and a 40 by 40 grid give 600 / 40
                    // = 15.
                    cellSize =
                            if (tmpWidth * usedRows > tmpHeight * usedCols) {
                                tmpHeight / usedRows
                            } else {
                                tmpWidth / usedCols
                            }
                }
                patternWidth = cellSize * usedCols
                patternHeight = cellSize * usedRows
            }

            // The frame is the pattern plus its padding, so the drawable's content area matches
            // the pattern exactly.
            val frameWidth = patternWidth + padding.left + padding.right
            val frameHeight = patternHeight + padding.top + padding.bottom
            val frameRect = Rect()
            // Centers the frame in the canvas with integer math, then adds the shadow shift.
            frameRect.left = left + (width - frameWidth) / 2
            frameRect.right = frameRect.left + frameWidth
            frameRect.top = top + (height - frameHeight) / 2
            frameRect.bottom = frameRect.top + frameHeight

            offsetX = frameRect.left + padding.left.toFloat()
            offsetY = frameRect.top + padding.top.toFloat()
            frameDrawable?.bounds = frameRect

            if (frameBitmap != null) {
                // Margin in bitmap pixels trimmed from each side of the circular frame bitmap:
                // scale 3 gives 1, and scale 2 gives 2 (1.5 rounded).
                val tempMarginScale = (3 / scale).roundToInt()
                srcRect.set(tempMarginScale, tempMarginScale, frameBitmap!!.width - tempMarginScale, frameBitmap!!.height - tempMarginScale)
                dstRect.set(frameRect)
            }
        }

        // Sized from the layout above; Bitmap.createBitmap throws if cellSize came out as 0.
        patternBitmap = Bitmap.createBitmap(patternWidth, patternHeight, Bitmap.Config.ARGB_8888)
        tempPath = outputPath + ".temp"

        // The parent directories are created up front, because the temp file and the final output
        // share this directory.
        val tempFile = File(tempPath)
        if (!tempFile.parentFile.exists()) {
            tempFile.parentFile.mkdirs()
        }

        if (streaming) {
            encoder = FrameEncoder.create(tempPath, width, height)
        } else {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            outputCanvas = Canvas(outputBitmap!!)
        }
        watermarkX = (width - watermark.width).toFloat()
        // The watermark sits flush right, with its bottom 8 times scale above the canvas bottom.
        watermarkY = height - watermark.height - 8 * scale

        // Posting comes last so that the background thread sees every field set. Rendering starts
        // once the pool runs it, with no further call needed.
        PriorityThreadPool.postSecondary(this)
    }

    /**
     * Composes one full streaming frame from the current patternBitmap, in this order: background,
     * border or pattern, frame on top, watermark. It then hands the canvas to the encoder, and
     * does nothing if the encoder gives no canvas.
     */
    private fun drawFrame() {
        val canvas = encoder?.lockCanvas() ?: return
        // Draw the background
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), backgroundPaint)

        // Draw the grid border
        if (frameDrawable == null) {
            canvas.drawRect(gridRect, gridPaint)
            canvas.drawBitmap(patternBitmap, offsetX, offsetY, null)
        } else {
            // The pattern is drawn before the frame so that the frame's edges cover it.
            canvas.drawBitmap(patternBitmap, offsetX, offsetY, null)
            // If it is a circular frame, it needs to be drawn again using bitmap
            if (frameBitmap != null) {
                // Filtering smooths the stretched circular frame bitmap.
                canvas.drawFilter = PaintFlagsDrawFilter(
                    0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                )
                canvas.drawBitmap(frameBitmap!!, srcRect, dstRect, null)
            } else {
                frameDrawable?.draw(canvas)
            }
        }

        // Draw your watermark
        if (!AppConfig.isForceUpdate) {
            // Streaming checks a different flag for the watermark than the single-bitmap path in
            // run.
            canvas.drawBitmap(watermark, watermarkX, watermarkY, null)
        }

        encoder?.drawOverlay(canvas)
    }

    /**
     * Can be called from another thread. run stops at its next check, cancels the encoder and
     * never calls onFinish, and clearing the listener stops any further callbacks.
     */
    fun cancel() {
        cancelled = true
        listener = null
    }

    override fun run() {
        // Refresh period in list entries, aiming at about 270 refreshes: 5400 entries give 21, and
        // any list under 270 gives 1.
        val interval = order.size / 270 + 1

        // Preparing Bitmap Objects
        val dstBmpRaw = BitmapFactory.decodeResource(resources, R.drawable.pattern2)
        // One textured cell scaled to cellSize, recolored below for each palette entry.
        val dstBmp = Bitmap.createScaledBitmap(dstBmpRaw, cellSize, cellSize, true)
        // Header layout: order[0] rows, order[1] columns, order[2] palette size, then one slot per
        // palette index starting at order[3]. Cell entries begin at 3 plus colorCount, and the
        // slot for index 0 is not read.
        val colorCount = order[2]
        val bitmapArray = arrayOfNulls<Bitmap>(colorCount)
        for (i in 0 until colorCount) {
            var color = -1
            val cellBitmap: Bitmap
            if (i == 0) {
                cellBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888)
                Canvas(cellBitmap).drawColor(Color.WHITE)
            } else {
                val rgb = order[3 + i]
                // Only entries of this type carry a color; any other entry passes -1.
                if (ColorHelper.typeOf(rgb) == 0xC0000000.toInt()) {
                    color = ColorHelper.colorOf(rgb)
                }
                cellBitmap = BitmapUtils.adjustBrightness(dstBmp, color)
            }
            bitmapArray[i] = cellBitmap
        }

        // Only cells inside the visible range are drawn by the main loop
        val inRowRange: Boolean
        val inColumnRange: Boolean
        val startAt: Int
        val endAt: Int
        when {
            // A nonzero offset means the circular square crops rows or columns, and entries
            // outside that band are skipped: rowOffset 5 with 30 drawn rows keeps rows 5 to 34.
            // The square uses the smaller side, so at most one offset is nonzero.
            rowOffset != 0 -> {
                inRowRange = true
                inColumnRange = false
                startAt = rowOffset
                endAt = rowOffset + patternBitmap.height / cellSize
            }
            columnOffset != 0 -> {
                inRowRange = false
                inColumnRange = true
                startAt = columnOffset
                endAt = columnOffset + patternBitmap.width / cellSize
            }
            else -> {
                inRowRange = false
                inColumnRange = false
                startAt = 0
                endAt = 0
            }
        }
        // progress
        var progress: Int
        // Last percentage sent, so the same value is not reported twice in a row.
        var oldProgress = 0
        // sequence
        var sequence = 3 + colorCount
        // Canvas Object
        val canvas = Canvas(patternBitmap)
        // clipping
        val porterPaint: Paint?
        if (circular) {
            // Clears to transparent and paints an opaque disc; every cell is then drawn with
            // SRC_IN, so only the disc takes the cell colors and the corners stay transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            val radius = canvas.width / 2f
            canvas.drawCircle(radius, canvas.height / 2f, radius, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            porterPaint = paint
        } else {
            canvas.drawColor(Color.WHITE)
            porterPaint = null
        }

        val count = order.size
        // Each pass handles one entry, or a run of batch entries plus the entry that ends the run.
        outer@ while (!cancelled && sequence < count) {
            val value = order[sequence]
            var colorIndex = ColorHelper.bitmapIndex(value)
            var row = ColorHelper.row(value)
            var column = ColorHelper.column(value)
            // Consecutive entries of this type are drawn as one batch
            if (ColorHelper.typeOf(value) == 0x04000000) {
                var next = 0
                // Batch entries skip the visible-range check. The loop stops at the first entry of
                // another type, and that entry's fields are left in colorIndex, row and column for
                // the normal path below.
                do {
                    canvas.drawBitmap(bitmapArray[colorIndex]!!, (column - columnOffset) * cellSize.toFloat(), (row - rowOffset) * cellSize.toFloat(), porterPaint)
                    paintedGrid[row][column] = colorIndex != 0
                    sequence++
                    if (sequence >= count || cancelled) {
                        // Leaves both loops, so the end of the list and cancellation are both
                        // handled after the loop.
                        break@outer
                    }
                    next = order[sequence]
                    colorIndex = ColorHelper.bitmapIndex(next)
                    row = ColorHelper.row(next)
                    column = ColorHelper.column(next)
                } while (ColorHelper.typeOf(next) == 0x04000000)
                // A batch triggers one progress report and one streamed frame, whatever the
                // interval.
                if (streaming) {
                    progress = sequence * 100 / count
                    if (progress != oldProgress) {
                        listener?.onUpdateProgress(progress)
                        oldProgress = progress
                    }
                    drawFrame()
                }
            }
            // Only circular mode filters here; skipped entries still advance sequence.
            if (inRowRange && (row < startAt || row >= endAt) || inColumnRange && (column < startAt || column >= endAt)) {
                sequence++
                continue
            }
            canvas.drawBitmap(bitmapArray[colorIndex]!!, (column - columnOffset) * cellSize.toFloat(), (row - rowOffset) * cellSize.toFloat(), porterPaint)
            // Index 0 records false, so the colorGrid pass below may repaint that cell.
            paintedGrid[row][column] = colorIndex != 0
            // Report progress and refresh the stream every `interval` steps
            if (streaming) {
                if (sequence % interval == 0) {
                    // Integer percent of the whole list, header included: sequence 2700 of 5400
                    // gives 50.
                    progress = sequence * 100 / count
                    if (progress != oldProgress) {
                        listener?.onUpdateProgress(progress)
                        oldProgress = progress
                    }
                    drawFrame()
                }
            }
            sequence++
        }

        // On cancel nothing is finished or renamed and onFinish is not called; the single-bitmap
        // path writes nothing.
        if (cancelled) {
            encoder?.cancel()
            return
        }

        // Draw the remaining areas at once
        if (colorGrid != null) {
            // Fills every cell not marked painted from colorGrid, which holds palette indices. In
            // circular mode, cells outside the square fall outside patternBitmap and the canvas
            // clips them.
            var row = 0
            while (row < rowCount) {
                var column = 0
                while (column < columnCount) {
                    if (!paintedGrid[row][column]) {
                        canvas.drawBitmap(bitmapArray[colorGrid[row][column]]!!, (column - columnOffset) * cellSize.toFloat(), (row - rowOffset) * cellSize.toFloat(), porterPaint)
                    }
                    column++
                }
                row++
            }
        }

        // The last frame shows the finished pattern; only then is the encoder finished and the
        // temp file moved to the output name.
        if (streaming) {
            drawFrame()
            listener?.onUpdateProgress(100)
            encoder?.finish()
            File(tempPath).renameTo(File(outputPath))
        } else {
            // Wallpapers
            if (!noWallpaper) {
                // Without a wallpaper, this path draws no background, so the freshly created
                // bitmap stays transparent outside the pattern and frame.
                outputCanvas?.apply {
                    drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
                }
            }

            // Draw the grid border
            if (frameDrawable == null) {
                // Same drawing order as drawFrame, done once onto outputCanvas.
                outputCanvas?.drawRect(gridRect, gridPaint)
                outputCanvas?.drawBitmap(patternBitmap, offsetX, offsetY, null)
            } else {
                outputCanvas?.drawBitmap(patternBitmap, offsetX, offsetY, null)
                // If it is a circular frame, it needs to be drawn again using bitmap
                if (frameBitmap != null) {
                    outputCanvas?.drawFilter = PaintFlagsDrawFilter(
                        0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                    )
                    outputCanvas?.drawBitmap(frameBitmap!!, srcRect, dstRect, null)
                } else {
                    outputCanvas?.apply {
                        frameDrawable?.draw(this)
                    }
                }
            }

            // Draw your watermark
            if (!AppConfig.isInterstitialEnabled) {
                // Here the watermark depends on the same flag that switched to 100 pixel cells.
                outputCanvas?.drawBitmap(watermark, watermarkX, watermarkY, null)
            }

            outputBitmap?.apply {
                // Written straight to outputPath; only the encoder uses the temp path.
                DatabaseInitializer.saveBitmap(this, File(outputPath))
            }
        }

        // Skipped if cancel has already cleared the listener.
        listener?.onFinish()
    }

    /**
     * Collects the inputs: frame, wallpaper, resources and output path are required, and the
     * listener is optional.
     */
    class Builder {

        /**
         * -1 is the ARGB int for opaque white, used when setColors is never called.
         */
        private var frameColor = -1
        private var wallColor = -1
        private var patternId: Long = 0L
        private var frame: Frame? = null
        private var wallpaper: Wallpaper? = null
        private var listener: ProgressListener? = null
        private var outputPath: String? = null
        private var resources: Resources? = null

        fun setColors(frameColor: Int, wallColor: Int): Builder {
            this.frameColor = frameColor
            this.wallColor = wallColor
            return this
        }

        fun setPatternId(id: Long): Builder {
            patternId = id
            return this
        }

        fun setStyle(frame: Frame, wall: Wallpaper): Builder {
            this.frame = frame
            this.wallpaper = wall
            return this
        }

        fun setListener(listener: ProgressListener): Builder {
            this.listener = listener
            return this
        }

        fun setOutputPath(path: String): Builder {
            this.outputPath = path
            return this
        }

        fun setResources(resources: Resources): Builder {
            this.resources = resources
            return this
        }

        /**
         * Loads the work on the calling thread. Returns null if the work is missing, has no order
         * list, or a required input is unset. A non-null result is already queued for rendering,
         * so it is useful only for cancel.
         */
        fun build(): PatternRenderer? {
            val pattern = WorkRepository().findData(patternId) ?: return null
            val order = pattern.orderList ?: return null
            val colorGrid = pattern.colorGrid
            if (resources == null || outputPath == null || frame == null || wallpaper == null) {
                return null
            }
            return PatternRenderer(resources!!, outputPath!!, order, colorGrid, frame!!, wallpaper!!, frameColor, wallColor, false, listener)
        }

        /**
         * Same checks as build, but the renderer streams frames through the encoder and reports
         * progress while it draws.
         */
        fun buildStreaming(): PatternRenderer? {
            val pattern = WorkRepository().findData(patternId) ?: return null
            val order = pattern.orderList ?: return null
            val colorGrid = pattern.colorGrid
            if (resources == null || outputPath == null || frame == null || wallpaper == null) {
                return null
            }
            return PatternRenderer(resources!!, outputPath!!, order, colorGrid, frame!!, wallpaper!!, frameColor, wallColor, true, listener)
        }
    }
}
