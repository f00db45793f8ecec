package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.f518.ixtafen.crossstitch40.listener.GameProgressInterface

/**
 * One segment of the game screen's progress bar: a track between the two offsets, filled from the
 * left as far as the progress goes.
 */
class GameProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs), GameProgressInterface {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0E0E0.toInt() }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0457B.toInt() }
    private var left = 0f
    private var right = 0f
    private var progress = 0f

    override fun setLeftOffset(offset: Float) {
        left = offset
        invalidate()
    }

    override fun setRightOffset(offset: Float) {
        right = offset
        invalidate()
    }

    override fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val end = width - right
        canvas.drawRect(left, 0f, end, height.toFloat(), track)
        canvas.drawRect(left, 0f, left + (end - left) * progress, height.toFloat(), fill)
    }
}
