/*
 * Renders a share preview of a bitmap on a tinted, tiled wallpaper, inside either a plain coloured
 * border or a loaded frame. Wallpaper, frame and source bitmap are set through separate methods
 * that each store state and invalidate. onDraw then fits the bitmap to the view from that state.
 * loadFrame sets circleCrop and re-runs setSourceBitmap, so a source bitmap must be set before
 * loadFrame is called. A translucent white overlay marks the image when either highlight flag is
 * set.
 */
package com.f518.ixtafen.crossstitch40.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.View
import com.f518.ixtafen.crossstitch40.importer.BitmapUtils
import com.f518.ixtafen.crossstitch40.importer.NinePatchFactory
import java.io.InputStream
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Layout units come from scale, one unit per 360th of the screen width, rather than from density.
 */
class GalleryShareView : View {
    private var sourceBitmap: Bitmap? = null
    private var shareBitmap: Bitmap? = null
    private var rawTile: Bitmap? = null
    private var scaledTile: Bitmap? = null
    private var tileColor = 0
    private var rawFrame: Bitmap? = null
    private var scaledFrame: Bitmap? = null
    /**
     * Stored from loadFrame so that setFrameColor re-tints with the same flag.
     */
    private var frameKeepAlpha = false
    /**
     * Highlight flags: loadFrame sets this one and loadTile sets dimmedBySquare, and either one
     * turns the overlay on.
     */
    private var dimmedByRound = false
    private var dimmedBySquare = false
    private var circleCrop = false
    private var tileShader: BitmapShader? = null

    private var frameDrawable: NinePatchDrawable? = null
    /**
     * Set from hasShadow in loadFrame; when true the frame moves down 6 × scale and the margin
     * shrinks to 19 × scale.
     */
    private var topInset = true
    private val paint: Paint = Paint()
    private val srcRect: Rect = Rect()
    private val dstRect: Rect = Rect()
    private var frameColor = 0

    constructor(context: Context?) : super(context) {
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        frameColor = Color.BLACK
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        frameColor = Color.BLACK
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        frameColor = Color.BLACK
    }

    val isHighlighted: Boolean
        get() = dimmedBySquare || dimmedByRound

    fun clearHighlight() {
        dimmedBySquare = false
        dimmedByRound = false
        invalidate()
    }

    /**
     * This retints the existing tile in the wallpaper colour, reusing scaledTile. It has no effect
     * on the tile until loadTile has provided one.
     */
    fun setTileColor(color: Int) {
        tileColor = color
        if (rawTile != null) {
            // The shader is rebuilt because it wraps whatever bitmap tintBitmap returns.
            scaledTile = BitmapUtils.tintBitmap(rawTile!!, tileColor, scaledTile)
            tileShader = BitmapShader(scaledTile!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        invalidate()
    }

    /**
     * When noWallpaper is set, the tile is cleared, so onDraw falls back to a plain white
     * background under paint.color.
     */
    fun loadTile(resId: Int, dimmedBySquare: Boolean, noWallpaper: Boolean) {
        // The highlight flag is stored even when the wallpaper is turned off.
        this.dimmedBySquare = dimmedBySquare
        if (noWallpaper) {
            rawTile = null
            tileShader = null
        } else {
            rawTile = BitmapFactory.decodeResource(resources, resId)
        }
        if (rawTile != null) {
            // No reuse target is passed here, since a newly decoded tile may have a different
            // size.
            scaledTile = BitmapUtils.tintBitmap(rawTile!!, tileColor)
            tileShader = BitmapShader(scaledTile!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        invalidate()
    }

    /**
     * With circleCrop, the bitmap is cut to the largest centred circle. For example, 400×300 gives
     * a 300 square with the bitmap drawn at (-50, 0), and SRC_IN keeps it only inside the white
     * circle. srcRect always covers the whole of shareBitmap.
     */
    fun setSourceBitmap(bitmap: Bitmap) {
        sourceBitmap = bitmap
        if (circleCrop) {
            val size = min(bitmap.width, bitmap.height)
            shareBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shareBitmap!!)
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvas.drawBitmap(bitmap, -(bitmap.width - size) / 2f, -(bitmap.height - size) / 2f, paint)
        } else {
            shareBitmap = bitmap
        }
        srcRect[0, 0, shareBitmap!!.width] = shareBitmap!!.height
    }

    /**
     * A resId of -1 clears the frame, which makes onDraw use the plain border. The crop is redone
     * at the end because circle may have changed circleCrop; sourceBitmap must already be set.
     */
    fun loadFrame(resId: Int, circle: Boolean, hasShadow: Boolean, highlighted: Boolean, enhance: Boolean) {
        circleCrop = circle
        dimmedByRound = highlighted
        topInset = hasShadow
        frameKeepAlpha = enhance
        var inputStream: InputStream? = null
        if (resId != -1) {
            try {
                inputStream = resources.openRawResource(resId)
                rawFrame = BitmapFactory.decodeStream(inputStream)
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
            if (rawFrame != null) {
                scaledFrame = BitmapUtils.tintBitmap(rawFrame!!, frameColor, null, enhance)
                frameDrawable = NinePatchFactory.create(resources, scaledFrame!!, resources.displayMetrics.widthPixels)
            }
        } else {
            rawFrame = null
            scaledFrame = null
            frameDrawable = null
        }
        setSourceBitmap(sourceBitmap!!)
        invalidate()
    }

    /**
     * frameColor also colours the plain border, so the redraw applies even without a frame bitmap.
     */
    fun setFrameColor(color: Int) {
        frameColor = color
        if (rawFrame != null) {
            scaledFrame = BitmapUtils.tintBitmap(rawFrame!!, frameColor, scaledFrame, frameKeepAlpha)
            frameDrawable = NinePatchFactory.create(resources, scaledFrame!!, resources.displayMetrics.widthPixels)
        }
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        // Screen width / 360; a 1080px-wide screen gives 3.0 and 720 gives 2.0.
        val scale = resources.displayMetrics.widthPixels * 3f / 1080
        if (shareBitmap == null) {
            return
        }
        // With no tile shader this fills plain white.
        paint.shader = tileShader
        paint.color = Color.WHITE
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        if (frameDrawable == null) { //无边框上下左右偏移2
            val border = 2f * scale
            // Space left after a 27 × scale margin and the border on each side; a 900px view at
            // scale 3 gives 900 − 162 − 12 = 726.
            val width = (width - 54 * scale - border * 2).toInt()
            val height = (height - 54 * scale - border * 2).toInt()
            var w: Int
            var h: Int
            // Compares aspect ratios by cross-multiplying; when the area is taller than the
            // bitmap, the width is filled and the height follows.
            if (height * shareBitmap!!.width > width * shareBitmap!!.height) {
                w = width
                h = shareBitmap!!.height * w / shareBitmap!!.width
            } else {
                h = height
                w = shareBitmap!!.width * h / shareBitmap!!.height
            }
            dstRect.left = (getWidth() - w) / 2
            dstRect.top = (getHeight() - h) / 2
            dstRect.right = (getWidth() + w) / 2
            dstRect.bottom = (getHeight() + h) / 2
            // The border rectangle is painted under the bitmap, so only a 2 × scale ring of
            // frameColor shows.
            val innerDstRect = RectF(dstRect.left - border, dstRect.top - border, dstRect.right + border, dstRect.bottom + border)
            paint.shader = null
            paint.color = frameColor
            canvas.drawRect(innerDstRect, paint)
            canvas.drawBitmap(shareBitmap!!, srcRect, dstRect, paint)
            if (isHighlighted) {
                paint.color = Color.WHITE
                // 173 out of 255 gives roughly a 68% white veil; it is a circle when the bitmap is
                // circle-cropped.
                paint.setAlpha(173)
                if (circleCrop) {
                    canvas.drawCircle(dstRect.centerX().toFloat(), dstRect.centerY().toFloat(), dstRect.width() / 2f, paint)
                } else {
                    canvas.drawRect(dstRect, paint)
                }
                paint.setAlpha(255)
            }
            return
        }
        val padding = Rect()
        // The nine-patch padding is the inset of the content area, where the bitmap must land.
        frameDrawable!!.getPadding(padding)
        var width: Int
        var height: Int
        var offsetX = 0
        var offsetY: Int
        if (circleCrop) {
            width = (getWidth() - 54 * scale).toInt()
            height = (getHeight() - 54 * scale).toInt()
            // The frame's intrinsic aspect is fitted into the view minus margins. The padding is
            // then scaled by the same factor d, so it matches the stretched frame.
            if (frameDrawable!!.intrinsicHeight * width > frameDrawable!!.intrinsicWidth * height) {
                width = frameDrawable!!.intrinsicWidth * height / frameDrawable!!.intrinsicHeight
            } else {
                height = frameDrawable!!.intrinsicHeight * width / frameDrawable!!.intrinsicWidth
            }
            val d = height / frameDrawable!!.intrinsicHeight.toFloat()
            padding.left = (padding.left * d).toInt()
            padding.right = (padding.right * d).toInt()
            padding.top = (padding.top * d).toInt()
            padding.bottom = (padding.bottom * d).toInt()
            offsetY = 0
        } else {
            var margin = 27 * scale
            if (topInset) {
                offsetX = (0 * scale).toInt()
                offsetY = (6 * scale).toInt()
                margin = 19 * scale
            } else {
                offsetY = 0
            }
            // The bitmap is fitted into the area inside the margins and padding, and the padding
            // is then added back so the frame wraps the bitmap exactly.
            var w = (getWidth() - margin * 2 - padding.left - padding.right).toInt()
            var h = (getHeight() - margin * 2 - padding.top - padding.bottom).toInt()
            if (shareBitmap!!.height * w > shareBitmap!!.width * h) {
                w = shareBitmap!!.width * h / shareBitmap!!.height
            } else {
                h = shareBitmap!!.height * w / shareBitmap!!.width
            }
            width = w + padding.left + padding.right
            height = h + padding.top + padding.bottom
        }
        val outerDstRect = Rect()
        // The frame is centred and then moved by the shadow offsets; offsetX stays 0 in every
        // branch.
        outerDstRect.left = (getWidth() - width) / 2 + offsetX
        outerDstRect.right = outerDstRect.left + width
        outerDstRect.top = (getHeight() - height) / 2 + offsetY
        outerDstRect.bottom = height + outerDstRect.top
        val outerDstTop = outerDstRect.top
        val outerDstBottom = outerDstRect.bottom
        dstRect.left = outerDstRect.left + padding.left
        dstRect.right = outerDstRect.right - padding.right
        dstRect.top = outerDstTop + padding.top
        dstRect.bottom = outerDstBottom - padding.bottom
        paint.shader = null
        // Bitmap and overlay are drawn before the frame, so the frame covers their edges.
        canvas.drawBitmap(shareBitmap!!, srcRect, dstRect, paint)
        if (isHighlighted) {
            paint.color = Color.WHITE
            paint.setAlpha(173)
            if (circleCrop) {
                canvas.drawCircle(dstRect.centerX().toFloat(), dstRect.centerY().toFloat(), dstRect.width() / 2f, paint)
            } else {
                canvas.drawRect(dstRect, paint)
            }
            paint.setAlpha(255)
        }
        if (circleCrop) {
            if (scaledFrame == null) return
            // Source pixels trimmed from each edge of the frame bitmap: round(3 / scale) gives 1
            // at scale 3 and 2 at scale 2.
            var gap = (3.0f / scale).roundToInt()
            // For circles the tinted frame bitmap is stretched as a whole into the outer rectangle
            // instead of through the nine-patch.
            canvas.drawBitmap(scaledFrame!!, Rect(gap, gap, scaledFrame!!.width - gap, scaledFrame!!.height - gap), outerDstRect, null)
        } else {
            frameDrawable!!.bounds = outerDstRect
            frameDrawable!!.draw(canvas)
        }
    }

    companion object
}
