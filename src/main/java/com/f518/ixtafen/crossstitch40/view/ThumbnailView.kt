/*
 * Draws a small scaled copy of a pattern with a highlight rectangle, and slides its parent in and
 * out of view. setBitmaps stores the filled and blank bitmaps and requests a layout. onMeasure
 * then picks a whole-number scale and exact size from the filled bitmap, and onLayout allocates an
 * offscreen cacheBitmap matching the inner area. onDraw composes everything into that cache before
 * copying it to the screen. scale links onMeasure with updateHighlight, which turns cell
 * coordinates into cache pixels.
 */
package com.f518.ixtafen.crossstitch40.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.ixtafen.guoj.util.ScreenUtils
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter
import com.f518.ixtafen.crossstitch40.listener.BitmapUpdateListener
import com.f518.ixtafen.crossstitch40.widget.LayoutChangeListener

import kotlin.math.abs
import kotlin.math.roundToInt

class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr), BitmapUpdateListener {

    private val density = resources.displayMetrics.density
    private val padding = density.roundToInt()
    /**
     * SRC_ATOP keeps the destination's alpha, so anything drawn over the white rounded rect is cut
     * to its corners.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

    private var filledBitmap: Bitmap? = null
    /**
     * Drawn faintly under filledBitmap; onDraw expects it to be set whenever filledBitmap is.
     */
    private var blankBitmap: Bitmap? = null
    /**
     * Offscreen bitmap the size of the view minus padding on each side; cacheCanvas draws into it.
     */
    private var cacheBitmap: Bitmap? = null

    private var cacheCanvas: Canvas? = null

    private var matrix = Matrix()
    /**
     * Pixels per pattern cell; stays 1 until onMeasure computes it.
     */
    private var scale = 1f
    private var bitmapPaint = Paint()
    private var boundsRect = RectF()
    private var highlightRect = RectF()
    private var strokePaint = Paint()

    private var targetSize = 0
    init {
        val isLarge = ScreenUtils.isLargeScreen(context)
        // Base side length; onMeasure multiplies it by padding to get the target side in pixels.
        targetSize = if (isLarge) 120 else 90
        addOnLayoutChangeListener(LayoutChangeListener())
        // No filtering keeps each scaled cell a sharp block.
        bitmapPaint.isFilterBitmap = false
        bitmapPaint.isAntiAlias = true
        bitmapPaint.style = Paint.Style.FILL
        bitmapPaint.color = Color.WHITE
        with(strokePaint) {
            color = Color.parseColor("#FF5757")
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = density
            style = Paint.Style.STROKE
            // The highlight stroke is clipped to the cache's rounded shape as well.
            setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
        }
    }

    override fun setBitmaps(filledBitmap: Bitmap, blankBitmap: Bitmap) {
        this.filledBitmap = filledBitmap
        this.blankBitmap = blankBitmap
        // Posted to the view's message queue, so the layout request runs on the UI thread.
        post { requestLayout() }
    }

    override fun updateHighlight(top: Int, bottom: Int, left: Int, right: Int, color: Int) {
        // Cell indices are inclusive, so right + 1 and bottom + 1 give the far edges: cells 2 to 4
        // at scale 5 span 10 to 25 px.
        with(highlightRect) {
            set(left * scale, top * scale, (right + 1) * scale, (bottom + 1) * scale)
        }
        // Redraws only while the parent is shown; a hidden thumbnail picks up the new rect on its
        // next draw.
        if ((parent as View).visibility == VISIBLE) invalidate()
    }

    /**
     * By default it toggles, showing when the parent isn't visible. Returns the direction used.
     */
    fun animateVisibility(show: Boolean = (parent as View).visibility != View.VISIBLE): Boolean {
        val parent = parent as View
        // The hidden offset is this view's height plus 7 dp, enough to push the parent down past
        // its own height.
        val fl = measuredHeight + 7 * density
        val from: Float
        val to: Float
        if (show) {
            // Starting from the current translationY lets a reversal midway continue from where it
            // is.
            from = if (parent.visibility == View.VISIBLE) {
                parent.translationY
            } else {
                fl
            }
            to = 0f
        } else {
            from = parent.translationY
            to = fl
        }
        val animator = ObjectAnimator.ofFloat(parent, "translationY", from, to)
        animator.interpolator = if (show) DecelerateInterpolator(2f) else AccelerateInterpolator(2f)
        // Duration scales with distance: a full slide takes 400 ms and a half slide 200 ms.
        animator.duration = (400 * (abs(to - from) / fl)).toLong()
        animator.addListener(object : AnimatorCallbackAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (parent.visibility != View.VISIBLE) {
                    // The parent must be visible before sliding in, or the animation would not be
                    // seen.
                    parent.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!show) {
                    // After hiding the parent is GONE, which also makes updateHighlight skip
                    // invalidation.
                    parent.visibility = View.GONE
                }
            }
        })
        animator.start()
        return show
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val bitmap = filledBitmap ?: return

        bitmapPaint.xfermode = null
        boundsRect.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // White rounded background over the whole view with 6 dp corners; the cache below, inset
        // by padding, uses 5 dp corners.
        canvas.drawRoundRect(boundsRect, 6 * density, 6 * density, bitmapPaint)

        // Cleared each frame so no earlier highlight remains.
        cacheCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        boundsRect.set(0f, 0f, cacheBitmap?.width?.toFloat() ?: 0f, cacheBitmap?.height?.toFloat() ?: 0f)
        cacheCanvas?.drawRoundRect(boundsRect, 5 * density, 5 * density, bitmapPaint)

        // Draw the pattern clipped to the rounded shape: faint blank layer under the filled one
        bitmapPaint.xfermode = xfermode
        // 51 of 255 is 20% opacity.
        bitmapPaint.alpha = 51
        cacheCanvas?.drawBitmap(blankBitmap!!, matrix, bitmapPaint)
        bitmapPaint.alpha = 255
        cacheCanvas?.drawBitmap(bitmap, matrix, bitmapPaint)

        // highlightRect is already in cache pixels, so it needs no matrix.
        cacheCanvas?.drawRect(highlightRect, strokePaint)

        bitmapPaint.xfermode = null
        // Offset by padding, which leaves a padding-wide band of the white background as a border.
        canvas.drawBitmap(cacheBitmap!!, padding * 1f, padding * 1f, bitmapPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only a size change can require a new cache.
        if (!changed) return
        val width = right - left - padding * 2
        val height = bottom - top - padding * 2
        if (width > 0 && height > 0 && (cacheBitmap == null || cacheBitmap?.width != width || cacheBitmap?.height != height)) {
            val cacheBitmap = this.cacheBitmap
            if (cacheBitmap != null && !cacheBitmap.isRecycled) {
                // The old cache is recycled before it is replaced, to free its pixels.
                cacheBitmap.recycle()
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            cacheCanvas = Canvas(bitmap)
            this.cacheBitmap = bitmap
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val bitmap = filledBitmap
        bitmap?.let {
            // Whole-number scale so the thumbnail area comes close to targetSize squared
            val area = bitmap.width * bitmap.height
            // Example: density 2 gives padding 2 and, with targetSize 90, targetArea 180 × 180 =
            // 32400; a 60 × 40 bitmap has area 2400, ratio 13.5, square root 3.67, so scale 4.
            val targetArea = targetSize * padding * (targetSize * padding)
            // At least 1: a pattern over four times the target area would round to 0.
            val scale = Math.sqrt((targetArea.toFloat() / area).toDouble()).roundToInt().coerceAtLeast(1)
            // A highlight set before the scale was known stays on the same cells.
            Matrix().apply { setScale(scale / this@ThumbnailView.scale, scale / this@ThumbnailView.scale) }.mapRect(highlightRect)
            this.scale = scale.toFloat()
            // Bitmaps are drawn into the cache at this same scale.
            matrix.setScale(scale.toFloat(), scale.toFloat())
            // The exact size is the scaled bitmap plus padding on both sides: 60 px at scale 4
            // with padding 2 gives 244.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((bitmap.width * scale + padding * 2).toInt(), MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((bitmap.height * scale + padding * 2).toInt(), MeasureSpec.EXACTLY)
        }
        // Without a bitmap the incoming specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
