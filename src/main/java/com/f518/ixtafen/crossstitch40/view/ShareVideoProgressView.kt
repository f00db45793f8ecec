/*
 * An ImageView that draws its image and then, once progress is above zero, a stroked arc on top of
 * it. The arc starts at the top and sweeps clockwise by progress percent of a full circle.
 * setProgress and reset only store the value and call postInvalidate.
 */
package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class ShareVideoProgressView : ImageView {


    /**
     * Percent of a full turn; 25 gives a 90-degree sweep.
     */
    private var progress = 0

    private val paint = Paint()

    /**
     * Equals half of the 4dp stroke, so the outer edge of the arc just meets the view bounds.
     */
    private val padding = 2 * resources.displayMetrics.density

    private val arcRect = RectF()

    constructor(context: Context?) : super(context) {
        paint.strokeWidth = 4 * resources.displayMetrics.density
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor("#ff06c9d3")
        paint.isAntiAlias = true
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.strokeWidth = 4 * resources.displayMetrics.density
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor("#ff06c9d3")
        paint.isAntiAlias = true
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.strokeWidth = 4 * resources.displayMetrics.density
        paint.style = Paint.Style.STROKE
        paint.color = Color.parseColor("#ff06c9d3")
        paint.isAntiAlias = true
    }

    fun reset() {
        progress = 0
        postInvalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress > 0) {
            arcRect[padding, padding, (width - padding)] = height - padding
            // An angle of 270 degrees is the top of the oval in Android's clockwise angle system.
            canvas.drawArc(arcRect, 270f, progress * 360 / 100f, false, paint)
        }
    }
}
