/*
 * Draws an accent-coloured stroked ring whose sweep follows the stored progress; setProgress
 * stores it and requests a redraw.
 */
package com.f518.ixtafen.crossstitch40.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cross.stitch.color.by.number.cn.R

/** A ring that empties as an offer runs out: progress 1 is full, 0 empty; -1 (no timer) stays full. */
class CircleProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 1f
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the stroke width keeps the centred stroke inside the view.
        val inset = paint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        // Starts at 12 o'clock and sweeps clockwise: progress 0.25 gives 90°, from top to right;
        // any negative value draws the full ring.
        canvas.drawArc(rect, 270f, 360f * if (progress < 0) 1f else progress, false, paint)
    }
}
