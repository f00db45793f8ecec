package com.f518.ixtafen.crossstitch40.importer

import android.graphics.Bitmap
import android.graphics.Canvas
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.Codec
import org.jcodec.common.Format
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.io.SeekableByteChannel
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rational
import java.io.File
import java.io.IOException

/**
 * Writes drawn frames to an H.264 MP4 with JCodec (org.jcodec:jcodec, pure Java; Android's
 * MediaCodec does not encode under Robolectric). lockCanvas gives the canvas of the next frame,
 * drawOverlay sends it; finish completes the file, cancel deletes it.
 */
class FrameEncoder private constructor(private val file: File, private val channel: SeekableByteChannel, width: Int, height: Int) {
    private val encoder = SequenceEncoder(channel, Rational.R(FPS, 1), Format.MOV, Codec.H264, null)
    private val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)
    private val pixels = IntArray(width * height)
    private val picture = Picture.create(width, height, ColorSpace.RGB)

    fun lockCanvas(): Canvas? = canvas

    /** Encodes what was drawn on the locked canvas as the next frame. */
    @Suppress("UNUSED_PARAMETER")
    fun drawOverlay(canvas: Canvas) {
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // JCodec keeps 8-bit samples as signed bytes less 128, R, G, B.
        val data = picture.getPlaneData(0)
        for (i in pixels.indices) {
            data[3 * i] = ((pixels[i] shr 16 and 0xFF) - 128).toByte()
            data[3 * i + 1] = ((pixels[i] shr 8 and 0xFF) - 128).toByte()
            data[3 * i + 2] = ((pixels[i] and 0xFF) - 128).toByte()
        }
        encoder.encodeNativeFrame(picture)
    }

    fun finish() {
        encoder.finish()
        channel.close()
    }

    fun cancel() {
        channel.close()
        file.delete()
    }

    companion object {
        private const val FPS = 30

        /** Null when the file cannot be written. */
        fun create(path: String, width: Int, height: Int): FrameEncoder? {
            val file = File(path)
            return try {
                FrameEncoder(file, NIOUtils.writableChannel(file), width, height)
            } catch (e: IOException) {
                null
            }
        }
    }
}
