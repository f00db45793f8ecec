/*
 * Shows a bitmap with rounded corners on a white rounded card, with a darkening gradient over its
 * right-hand 200dp. The 1dp padding set in each constructor leaves a white border around the
 * image. onDraw paints the card before the image and the gradient after it.
 */
package com.f518.ixtafen.crossstitch40.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import kotlin.math.roundToInt

class ItemAdBannerView : ImageView {
    private val density = resources.displayMetrics.density

    private val imageRect = RectF()
    private val imagePaint = Paint()
    private val overlayRect = RectF()
    private val overlayPaint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val p = density.roundToInt()
        setPadding(p, p, p, p)
        imagePaint.isAntiAlias = true
        imagePaint.color = 0xFFFFFFFF.toInt()
        imagePaint.style = Paint.Style.FILL
        overlayPaint.isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val p = density.roundToInt()
        setPadding(p, p, p, p)
        imagePaint.isAntiAlias = true
        imagePaint.color = 0xFFFFFFFF.toInt()
        imagePaint.style = Paint.Style.FILL
        overlayPaint.isAntiAlias = true
    }

    constructor(context: Context) : super(context) {
        val p = density.roundToInt()
        setPadding(p, p, p, p)
        imagePaint.isAntiAlias = true
        imagePaint.color = 0xFFFFFFFF.toInt()
        imagePaint.style = Paint.Style.FILL
        overlayPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        imageRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // The card's 9dp radius is the image's 8dp plus the 1dp padding, so the border keeps an
        // even width around the corners.
        canvas?.drawRoundRect(imageRect, 9 * density, 9 * density, imagePaint)

        super.onDraw(canvas)

        // Inset by 1dp to match the image area. The gradient runs from fully transparent at its
        // left edge to semi-transparent black at its right edge.
        overlayRect.set(width - 200 * density, density, width - density, height - density)
        overlayPaint.shader = LinearGradient(
                overlayRect.left, 0f, overlayRect.right, 0f, 0, Color.parseColor("#80000000"), Shader.TileMode.CLAMP
        )
        canvas?.drawRoundRect(overlayRect, 8 * density, 8 * density, overlayPaint)
    }

    /**
     * Wraps a non-null bitmap in a rounded drawable with 8dp corners. Bitmap filtering is off,
     * which keeps the pixels sharp when scaled. A null bitmap goes to the default handling
     * instead.
     */
    override fun setImageBitmap(bitmap: Bitmap?) {
        if (null != bitmap) {
            super.setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
                setAntiAlias(true)
                isFilterBitmap = false
                cornerRadius = 8 * density
            })
        } else {
            super.setImageBitmap(bitmap)
        }
    }
}
