package com.f518.ixtafen.crossstitch40.importer

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Frames as nine-patches: the bitmap is scaled to the screen (its art is drawn for 1080 px wide)
 * and stretched in its middle third each way, keeping the corners. The frame's border is a sixth
 * of the art each side: that is the padding the picture sits in.
 */
object NinePatchFactory {
    fun create(resources: Resources, bitmap: Bitmap, widthPx: Int): NinePatchDrawable {
        val scale = widthPx / 1080f
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(3, (bitmap.width * scale).toInt()), maxOf(3, (bitmap.height * scale).toInt()), true)
        val w = scaled.width
        val h = scaled.height
        // The serialized Res_png_9patch chunk: two x divs, two y divs, nine colour slots.
        val chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder())
        chunk.put(1).put(2).put(2).put(9)
        chunk.putInt(0).putInt(0)
        chunk.putInt(0).putInt(0).putInt(0).putInt(0)
        chunk.putInt(0)
        chunk.putInt(w / 3).putInt(w - w / 3)
        chunk.putInt(h / 3).putInt(h - h / 3)
        repeat(9) { chunk.putInt(1) }
        return NinePatchDrawable(resources, scaled, chunk.array(), Rect(w / 6, h / 6, w / 6, h / 6), null)
    }
}
