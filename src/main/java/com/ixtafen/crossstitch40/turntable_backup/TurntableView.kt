/*
 * Draws a prize wheel once, at construction, into an offscreen square bitmap, and afterwards only
 * rotates that finished bitmap on each draw. The view acts as its own ValueAnimator update
 * listener: each frame stores the animated value as the rotation angle in degrees and invalidates,
 * which leads to onDraw. It also acts as a TimeInterpolator, so a caller can give it to an
 * animator to shape the spin's speed. The view's measured size is fixed to the buffer's size, and
 * the rotation pivot is the buffer's centre.
 */
package com.ixtafen.crossstitch40.turntable_backup

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.f518.ixtafen.crossstitch40.CoinPrefs

class TurntableView : View, TimeInterpolator, ValueAnimator.AnimatorUpdateListener {
    /**
     * Square bitmap that holds the finished wheel. Its size sets the measured size of the view and
     * the pivot used when drawing.
     */
    private val buffer: Bitmap
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering. It is set on the buffer's
     * canvas and on the canvas in onDraw, so both the slice edges and the rotated bitmap are
     * smoothed.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Angle in degrees, written by onAnimationUpdate. onDraw skips drawing while it is negative.
     */
    private var rotation = 0f

    /**
     * All three constructors repeat the same drawing body, so a change to the wheel's look has to
     * be made in each of them.
     */
    constructor(context: Context?) : super(context) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_turntable_bg)
        // Integer math: a 400 px background becomes 600 px on a large screen. The same value is
        // used for both sides, so the background is stretched to a square.
        val width = if (ScreenUtils.isLargeScreen(this.context)) bitmap.width * 3 / 2 else bitmap.width
        buffer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val textPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
            textSize = 14 * CoinPrefs.ui
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val iconPaint = Paint().apply {
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        val backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        // Icon top and text baseline are measured from the top of the unrotated buffer. After each
        // slice's rotation they end up on that slice's centre line.
        val topMargin = 44 * CoinPrefs.ui
        val textTopMargin = 100 * CoinPrefs.ui

        val canvas = Canvas(buffer).apply {
            drawFilter = this@TurntableView.drawFilter
            // Starts from fully transparent pixels, so the area outside the wheel stays
            // see-through.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        val list = SpinCostConfig.items
        val padding = 20 * CoinPrefs.ui
        val rectF = RectF(padding, padding, buffer.width - padding, buffer.height - padding)
        // Each item gets an equal slice. For example, 8 items give 45 degrees each.
        val rotationDegrees = 360f / list.size
        for ((i, item) in list.withIndex()) {
            canvas.run {
                // save and restore keep each slice's rotation from adding onto the next one.
                save()
                // The arc below is centred straight up, at -90 degrees in canvas angles. This
                // rotation turns slice i so its centre lies at 22.5, 67.5, 112.5 and so on degrees
                // clockwise from the top, for 45 degree slices.
                rotate(rotationDegrees / 2 + i * rotationDegrees, buffer.width / 2f, buffer.height / 2f)
                // Slices alternate between two colours by index parity.
                backgroundPaint.color = if (i % 2 == 0) Color.parseColor("#610049") else Color.parseColor("#85176A")
                drawArc(rectF, -rotationDegrees / 2 - 90, rotationDegrees, true, backgroundPaint)
                drawText("+${item.count}", buffer.width / 2f, textTopMargin, textPaint)
                // Items whose type has no icon get null here, so only their count text is drawn.
                item.getIcon(resources)?.let {
                    drawBitmap(it, (buffer.width - it.width) / 2f, topMargin, iconPaint)
                }
                restore()
            }
        }

        // The background is scaled from its full size to width by width. It is drawn after the
        // slices, so it covers them, and the slices show only where this image is transparent.
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, width, width), null)
        backgroundPaint.color = Color.parseColor("#AA2BA7")
        // The hub disc is drawn last, so it covers the points where the slices meet.
        canvas.drawCircle(buffer.width / 2f, buffer.height / 2f, CoinPrefs.ui * 36, backgroundPaint)
        rotation = 0f
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_turntable_bg)
        val width = if (ScreenUtils.isLargeScreen(this.context)) bitmap.width * 3 / 2 else bitmap.width
        buffer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val textPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
            textSize = 14 * CoinPrefs.ui
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val iconPaint = Paint().apply {
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        val backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val topMargin = 44 * CoinPrefs.ui
        val textTopMargin = 100 * CoinPrefs.ui

        val canvas = Canvas(buffer).apply {
            drawFilter = this@TurntableView.drawFilter
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        val list = SpinCostConfig.items
        val padding = 20 * CoinPrefs.ui
        val rectF = RectF(padding, padding, buffer.width - padding, buffer.height - padding)
        val rotationDegrees = 360f / list.size
        for ((i, item) in list.withIndex()) {
            canvas.run {
                save()
                rotate(rotationDegrees / 2 + i * rotationDegrees, buffer.width / 2f, buffer.height / 2f)
                backgroundPaint.color = if (i % 2 == 0) Color.parseColor("#610049") else Color.parseColor("#85176A")
                drawArc(rectF, -rotationDegrees / 2 - 90, rotationDegrees, true, backgroundPaint)
                drawText("+${item.count}", buffer.width / 2f, textTopMargin, textPaint)
                item.getIcon(resources)?.let {
                    drawBitmap(it, (buffer.width - it.width) / 2f, topMargin, iconPaint)
                }
                restore()
            }
        }

        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, width, width), null)
        backgroundPaint.color = Color.parseColor("#AA2BA7")
        canvas.drawCircle(buffer.width / 2f, buffer.height / 2f, CoinPrefs.ui * 36, backgroundPaint)
        rotation = 0f
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_turntable_bg)
        val width = if (ScreenUtils.isLargeScreen(this.context)) bitmap.width * 3 / 2 else bitmap.width
        buffer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val textPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
            textSize = 14 * CoinPrefs.ui
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        val iconPaint = Paint().apply {
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        val backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val topMargin = 44 * CoinPrefs.ui
        val textTopMargin = 100 * CoinPrefs.ui

        val canvas = Canvas(buffer).apply {
            drawFilter = this@TurntableView.drawFilter
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        val list = SpinCostConfig.items
        val padding = 20 * CoinPrefs.ui
        val rectF = RectF(padding, padding, buffer.width - padding, buffer.height - padding)
        val rotationDegrees = 360f / list.size
        for ((i, item) in list.withIndex()) {
            canvas.run {
                save()
                rotate(rotationDegrees / 2 + i * rotationDegrees, buffer.width / 2f, buffer.height / 2f)
                backgroundPaint.color = if (i % 2 == 0) Color.parseColor("#610049") else Color.parseColor("#85176A")
                drawArc(rectF, -rotationDegrees / 2 - 90, rotationDegrees, true, backgroundPaint)
                drawText("+${item.count}", buffer.width / 2f, textTopMargin, textPaint)
                item.getIcon(resources)?.let {
                    drawBitmap(it, (buffer.width - it.width) / 2f, topMargin, iconPaint)
                }
                restore()
            }
        }

        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, width, width), null)
        backgroundPaint.color = Color.parseColor("#AA2BA7")
        canvas.drawCircle(buffer.width / 2f, buffer.height / 2f, CoinPrefs.ui * 36, backgroundPaint)
        rotation = 0f
    }

    /**
     * Only a Float animated value is accepted. Any other value returns before invalidate, so the
     * wheel keeps its last angle.
     */
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        rotation = (animation?.animatedValue as? Float) ?: return
        invalidate()
    }

    /**
     * The buffer is drawn at the origin and rotated about its own centre. That lines up with the
     * view only because onMeasure makes the view exactly the buffer's size.
     */
    override fun onDraw(canvas: Canvas?) {
        if (rotation >= 0f) {
            canvas?.drawFilter = drawFilter
            canvas?.run {
                save()
                rotate(rotation, buffer.width / 2f, buffer.height / 2f)
                drawBitmap(buffer, 0f, 0f, null)
                restore()
            }
        }
    }

    /**
     * Ignores both measure specs, so the parent's limits have no effect on the size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(buffer.width, buffer.height)
    }

    // Piecewise easing: speeds up, turns at constant speed, then slows down to 1.
    override fun getInterpolation(input: Float): Float {
        // The pieces join with matching value and slope. At 0.1 both neighbours give about 0.1149
        // with slope about 2.299. At 0.3 both give about 0.5747. At 0.6 both give about 0.9540
        // with slope about 0.230. The curve maps 0 to 0 and 1 to 1.
        return when {
            // Quadratic start: the speed grows from zero up to the cruising slope of 200/87.
            input < 0.1f -> input * input * 1000 / 87f
            // Straight line with slope 200/87, which is constant spin speed.
            input < 0.3f -> input * 200 / 87f - 0.11494253f
            // Cruising line minus a growing quadratic term, so the slope falls from about 2.299 to
            // about 0.230 by 0.6.
            input < 0.6f -> 2.2988505f * input - 0.11494253f - (input - 0.3f) * (input - 0.3f) * 300 / 87f
            else -> 1 - 0.28735632f * (1f - input) * (1f - input)
        }
    }

    var listener: TurntableListener? = null
}
