package com.f518.ixtafen.crossstitch40.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.f518.ixtafen.crossstitch40.listener.OnSlideProgressListener

/**
 * The indicator under a row of equal tabs. position is the tab it stands under, fractional while
 * it slides; every change is reported to the listener.
 */
class SlideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var tabCount = 3
    var onSlideProgressListener: OnSlideProgressListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0457B.toInt() }
    private var animator: ValueAnimator? = null

    var position = 0f
        set(value) {
            field = value
            invalidate()
            onSlideProgressListener?.OnSlideProgressChanged(value)
        }

    /** Moves the indicator under tab pos, sliding there when animate is set. */
    fun setOnSelectPos(pos: Int, animate: Boolean) {
        // Cancels any running slide first, so two animators never drive position at once.
        animator?.cancel()
        if (!animate) {
            position = pos.toFloat()
            return
        }
        // Starts from the current, possibly fractional, position, so a redirected slide carries on
        // smoothly.
        animator = ValueAnimator.ofFloat(position, pos.toFloat()).apply {
            duration = 200
            addUpdateListener { position = it.animatedValue as Float }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val tabWidth = width / tabCount.toFloat()
        // With 3 tabs on a 300 px view, position 1.5 draws from 150 to 250 px.
        canvas.drawRect(position * tabWidth, 0f, (position + 1) * tabWidth, height.toFloat(), paint)
    }
}
