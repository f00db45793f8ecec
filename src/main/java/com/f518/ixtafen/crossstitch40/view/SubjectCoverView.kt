/*
 * An image view drawn as a layered card. Two grey gradient rounded rectangles are drawn behind the
 * image, the image is drawn with rounded corners, and a darkening gradient is drawn across its
 * lower part. The constructors reserve right and bottom padding so that the back layer shows past
 * the image, and setImageBitmap rounds the bitmap to the same 8dp radius that the layers use.
 */
package com.f518.ixtafen.crossstitch40.view

import android.annotation.SuppressLint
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

class SubjectCoverView : AppCompatImageView {

    private val density = resources.displayMetrics.density
    private val paint = Paint()
    private val backRect = RectF()
    private val middleRect = RectF()
    private val shadeRect = RectF()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The 5dp right and 6dp bottom padding keep the image clear of the strip where the back
        // layer, which starts at 5dp and 6dp, shows through.
        setPadding(0, 0, (5 * density).toInt(), (6 * density).toInt())
        scaleType = ImageView.ScaleType.FIT_XY
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(0, 0, (5 * density).toInt(), (6 * density).toInt())
        scaleType = ImageView.ScaleType.FIT_XY
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        // The back layer runs from (5dp, 6dp) to the far corner, so it sticks out to the right and
        // below the image.
        backRect[5 * density, 6 * density, canvas.width.toFloat()] = canvas.height.toFloat()
        paint.shader = LinearGradient(0f, backRect.top, 0f, backRect.bottom, Color.parseColor("#FFE5E5E5"), Color.parseColor("#FFD9D9D9"), Shader.TileMode.CLAMP)
        canvas.drawRoundRect(backRect, (8 * density), (8 * density), paint)

        // The middle layer is inset 2dp on the left, 3dp at the top and 3dp on the right and
        // bottom, so it sits between the image and the back layer.
        middleRect[2 * density, 3 * density, canvas.width - (3 * density)] = canvas.height - (3 * density)
        paint.shader = LinearGradient(0f, middleRect.top, 0f, middleRect.bottom, Color.parseColor("#FFD5D5D5"), Color.parseColor("#FFC0C0C0"), Shader.TileMode.CLAMP)
        canvas.drawRoundRect(middleRect, (8 * density), (8 * density), paint)

        // The image is drawn inside the padding, over both layers.
        super.onDraw(canvas)

        // A band 62dp tall ends at the bottom edge of the image and lines up with its right edge,
        // fading from clear to dark going down.
        shadeRect[0f, canvas.height - (68 * density), canvas.width - (5 * density)] = canvas.height - (6 * density)
        paint.shader = LinearGradient(0f, shadeRect.top, 0f, shadeRect.bottom, intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#11000000"), Color.parseColor("#64000000")), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        paint.color = Color.WHITE
        canvas.drawRoundRect(shadeRect, (8 * density), (8 * density), paint)
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (bm != null) {
            val drawable = RoundedBitmapDrawableFactory.create(resources, bm)
            drawable.setAntiAlias(true)
            // Bitmap filtering is turned off while anti-aliasing stays on, so only the rounded
            // edge is smoothed.
            drawable.setFilterBitmap(false)
            drawable.cornerRadius = (8 * density)
            super.setImageDrawable(drawable)
        } else super.setImageBitmap(null)
    }
}
