/*
 * Draws a bitmap as a book cover with a bent left edge, a rounded right edge and a nine-patch
 * cover image laid over it. onDraw fills a white rounded rectangle, then hands the bitmap to a
 * BookEdgeDrawer, which splits its columns into a left strip, a centre and a right strip. Each
 * strip is mapped to its own region of the view. The drawer's geometry depends only on the bitmap
 * and view sizes, so the view keeps two drawers and rebuilds one only when neither matches.
 * setImageBitmap stores the bitmap and triggers a redraw, and the cover drawable is drawn last on
 * top.
 */
package com.f518.ixtafen.crossstitch40.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cross.stitch.color.by.number.cn.R
import com.cross.stitch.color.by.number.cn.R.styleable
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class BookCoverView : AppCompatImageView {
    /**
     * Corner radius of the white background in pixels, 8dp; at density 2 this is 16px.
     */
    private val radius: Float
    private var bitmap: Bitmap? = null
    /**
     * Cover overlay drawn over everything in onDraw; init swaps it for the banner variant when the
     * bannerCover attribute is true.
     */
    private var coverDrawable: NinePatchDrawable = resources.getDrawable(R.drawable.img_book_cover) as NinePatchDrawable
    private val emptyPaint: Paint = Paint()
    /**
     * Two-entry cache of drawers keyed by bitmap and view size; newerDrawer is the most recently
     * built one.
     */
    private var olderDrawer: BookEdgeDrawer? = null
    private var newerDrawer: BookEdgeDrawer? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        radius = 8 * resources.displayMetrics.density
        emptyPaint.color = Color.WHITE
        emptyPaint.isAntiAlias = true
        emptyPaint.style = Paint.Style.FILL
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        radius = 8 * resources.displayMetrics.density
        emptyPaint.color = Color.WHITE
        emptyPaint.isAntiAlias = true
        emptyPaint.style = Paint.Style.FILL
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet, defStyle: Int) { // Load attributes
        val typedArray = context.obtainStyledAttributes(attrs, styleable.BookCoverView, defStyle, 0)
        val bannerCover = typedArray.getBoolean(styleable.BookCoverView_bannerCover, false)
        if (bannerCover) {
            coverDrawable = resources.getDrawable(R.drawable.img_banner_cover) as NinePatchDrawable
        }
        typedArray.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        // White rounded base, so transparent parts of the bitmap and the strip left below
        // edgeHeight show white.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, emptyPaint)
        val bitmap = bitmap
        if (bitmap != null) {
            var drawer = olderDrawer
            val newerDrawer = newerDrawer
            // Two drawers are cached so that switching between two bitmap or view sizes reuses
            // geometry. On a miss, the older entry is dropped and the new drawer becomes
            // newerDrawer.
            if (drawer == null || !drawer.matchesSize(bitmap, width, height)) {
                if (newerDrawer != null && newerDrawer.matchesSize(bitmap, width, height)) {
                    drawer = newerDrawer
                } else {
                    drawer = BookEdgeDrawer(context, bitmap, width, height)
                    this.olderDrawer = newerDrawer
                    this.newerDrawer = drawer
                }
            }
            // Each draw call sets srcRect and dstRect itself, and the right curl clears the
            // xfermode when done, so no call sees another's leftover state.
            drawer.drawLeftCurl(canvas, bitmap)
            drawer.drawRightCurl(canvas, bitmap)
            drawer.drawCenter(canvas, bitmap)
        } else {
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, emptyPaint)
        }
        // Bounds are set on every draw because the view size can change between frames.
        coverDrawable.setBounds(0, 0, width, height)
        coverDrawable.draw(canvas)
    }

    /**
     * Does not call the superclass; the bitmap is drawn only by this class's onDraw.
     */
    override fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        invalidate()
    }

    /**
     * Holds the geometry and scratch bitmaps for one bitmap size and view size pair. Bitmap
     * columns [0, leftWidth) are bent into view x [0, curveOffset) by a mesh, and the last
     * rightTrim columns go into a rightWidth-wide strip with rounded right corners. The columns in
     * between are stretched over the rest of the width. Everything is drawn only edgeHeight tall.
     */
    private class BookEdgeDrawer(context: Context, bitmap: Bitmap, width: Int, height: Int) {
        private val srcRect: Rect = Rect()
        private val dstRect: RectF = RectF()
        private val paint: Paint = Paint()
        private val xfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        private var viewWidth = 0
        private var viewHeight = 0
        private var sourceWidth = 0
        private var sourceHeight = 0
        private var density = 0f
        private var edgeHeight = 0

        private lateinit var leftBitmap: Bitmap
        private var leftWidth = 0
        private lateinit var meshVerts: FloatArray
        private var curveOffset = 0
        private lateinit var leftCanvas: Canvas
        private var rightTrim = 0
        private var rightWidth = 0
        private lateinit var rightBitmap: Bitmap
        private lateinit var rightCanvas: Canvas

        fun drawCenter(canvas: Canvas, bitmap: Bitmap) {
            // Middle source columns are stretched between the left curl and the right strip.
            srcRect[leftWidth, 0, bitmap.width - rightTrim] = bitmap.height
            dstRect[curveOffset.toFloat(), 0f, viewWidth.toFloat() - rightWidth] = edgeHeight.toFloat()
            paint.setXfermode(null)
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
        }

        fun drawLeftCurl(canvas: Canvas, bitmap: Bitmap) {
            // The bitmap is drawn at 0,0, so only its leftmost leftWidth columns land in
            // leftBitmap, cleared first so nothing of an earlier bitmap shows through.
            leftCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            leftCanvas.drawBitmap(bitmap, 0f, 0f, null)
            // The mesh has leftBitmap.width columns and one row, so meshVerts holds 2 × (cols + 1)
            // points.
            canvas.drawBitmapMesh(leftBitmap, leftBitmap.width, 1, meshVerts, 0, null, 0, paint)
        }

        fun drawRightCurl(canvas: Canvas, bitmap: Bitmap) {
            // SRC_IN keeps the bitmap only where the white rounded shape is drawn in rightBitmap,
            // afresh each time as the last draw took its place. The xfermode is reset afterwards
            // so that the other draws are unaffected.
            rightCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The rectangle spans -radius to +radius, so only its right half with the rounded
            // right corners falls inside the rightWidth-wide bitmap; paint is still white from
            // init.
            dstRect[-8 * density, 0f, 8 * density] = edgeHeight.toFloat()
            rightCanvas.drawRoundRect(dstRect, 8 * density, 8 * density, paint)
            paint.setXfermode(xfermode)
            // Source is the last rightTrim columns of the bitmap, scaled to the full strip.
            srcRect[bitmap.width - rightTrim, 0, bitmap.width] = bitmap.height
            dstRect[0f, 0f, rightWidth.toFloat()] = edgeHeight.toFloat()
            rightCanvas.drawBitmap(bitmap, srcRect, dstRect, paint)
            canvas.drawBitmap(rightBitmap, (viewWidth - rightWidth).toFloat(), 0f, null)
            paint.setXfermode(null)
        }

        /**
         * Cache key used by onDraw; all four sizes must match for a drawer to be reused.
         */
        fun matchesSize(bitmap: Bitmap, width: Int, height: Int): Boolean {
            return (bitmap.width == sourceWidth && bitmap.height == sourceHeight
                    && width == viewWidth && height == viewHeight)
        }

        init {
            viewWidth = width
            viewHeight = height
            sourceWidth = bitmap.width
            sourceHeight = bitmap.height
            density = context.resources.displayMetrics.density
            // Drawing height leaves 14dp at the bottom; height 300 at density 2 gives 272.
            edgeHeight = (height - 14 * density).toInt()
            // View pixels per bitmap column; width 200, density 2 and a 400-wide bitmap give (200
            // + 9.12) / 400 ≈ 0.523.
            val ratio = (width + 4.56f * density) / bitmap.width
            val radius = 8 * density
            // Source columns fed to the curl; with the numbers above, 25.12 / 0.523 ≈ 48.
            leftWidth = (12.56f * density / ratio).toInt()
            // Width of the curled region in view pixels; at density 2, 50.24 / π ≈ 15.99 rounds to
            // 16.
            curveOffset = (25.12f * density / PI).roundToInt()
            leftBitmap = Bitmap.createBitmap(leftWidth, bitmap.height, Bitmap.Config.ARGB_8888)
            leftCanvas = Canvas(leftBitmap)
            val cols: Int = leftBitmap.width
            val rows = 1
            meshVerts = FloatArray((rows + 1) * 2 * (cols + 1))
            // Mesh vertices that bend the left strip along a quarter circle
            var i: Int = 0
            while (i <= rows) {
                var j: Int = 0
                while (j <= cols) {
                    val index: Int = (i * (cols + 1) + j) * 2
                    // As j goes from 0 to cols the angle runs from 0 to π/2. y falls from radius
                    // to 0 and x rises from 0 to curveOffset, tracing a quarter circle. The second
                    // row is the same curve shifted down by edgeHeight.
                    val y = (1f - sin(PI * j / leftWidth / 2).toFloat()) * radius
                    val x = curveOffset * (1f - cos(PI * j / leftWidth / 2).toFloat())
                    meshVerts[index] = x
                    meshVerts[index + 1] = y + edgeHeight * i + 1f
                    ++j
                }
                ++i
            }
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            // Source columns for the right strip; 16 / 0.523 ≈ 30.6 becomes 30.
            rightTrim = (radius / ratio).toInt()
            rightWidth = radius.toInt()
            rightBitmap = Bitmap.createBitmap(rightWidth, edgeHeight, Bitmap.Config.ARGB_8888)
            rightCanvas = Canvas(rightBitmap)
            // Initial white mask; drawRightCurl redraws it each time because the SRC_IN draw
            // replaces it.
            dstRect[-radius, 0f, radius] = edgeHeight.toFloat()
            paint.setColor(Color.WHITE)
            rightCanvas.drawRoundRect(dstRect, radius, radius, paint)
        }
    }
}
