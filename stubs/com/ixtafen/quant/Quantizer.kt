// Replacement for the maker's colour-quantizing library (com.ixtafen.quant, absent from the first
// commit): a median-cut palette refined by k-means passes, then each pixel mapped to its nearest
// palette colour, with Floyd-Steinberg error diffusion scaled by the dither level.
package com.ixtafen.quant

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

object Quantizer {
    /** The bitmap redrawn in at most options.maxColors opaque colours; null without a bitmap. */
    @Suppress("UNUSED_PARAMETER")
    fun quantize(context: Context, bitmap: Bitmap?, options: QuantOptions): Bitmap? {
        bitmap ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val histogram = HashMap<Int, Int>()
        for (p in pixels) histogram.merge(p and 0xFFFFFF, 1, Int::plus)
        val colors = histogram.keys.toIntArray()
        val counts = IntArray(colors.size) { histogram.getValue(colors[it]) }
        val palette = refine(medianCut(colors, counts, options.maxColors), colors, counts, 10 - options.speed)

        // Error diffusion over the current and the next row, per channel.
        val error = Array(2) { Array(3) { FloatArray(width + 2) } }
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = pixels[y * width + x]
                val rgb = IntArray(3) { c -> (channel(p, c) + error[0][c][x + 1] * options.dither).toInt().coerceIn(0, 255) }
                val chosen = palette[nearest(palette, rgb[0], rgb[1], rgb[2])]
                pixels[y * width + x] = chosen or 0xFF000000.toInt()
                for (c in 0 until 3) {
                    val e = (rgb[c] - channel(chosen, c)).toFloat()
                    error[0][c][x + 2] += e * 7 / 16
                    error[1][c][x] += e * 3 / 16
                    error[1][c][x + 1] += e * 5 / 16
                    error[1][c][x + 2] += e / 16
                }
            }
            val done = error[0]
            error[0] = error[1]
            done.forEach { it.fill(0f) }
            error[1] = done
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun channel(rgb: Int, c: Int) = (rgb shr (16 - 8 * c)) and 0xFF

    private fun nearest(palette: IntArray, r: Int, g: Int, b: Int): Int {
        var best = 0
        var bestDistance = Int.MAX_VALUE
        for (i in palette.indices) {
            val dr = Color.red(palette[i]) - r
            val dg = Color.green(palette[i]) - g
            val db = Color.blue(palette[i]) - b
            val distance = dr * dr + dg * dg + db * db
            if (distance < bestDistance) {
                bestDistance = distance
                best = i
            }
        }
        return best
    }

    /** Splits the box of colours with the widest channel range at its weighted median until there are max boxes. */
    private fun medianCut(colors: IntArray, counts: IntArray, max: Int): IntArray {
        val boxes = mutableListOf(colors.indices.toList())
        while (boxes.size < max) {
            val (box, c) = boxes.map { box -> box to (0 until 3).maxByOrNull { c -> range(colors, box, c) }!! }
                .maxByOrNull { (box, c) -> range(colors, box, c) } ?: break
            if (range(colors, box, c) == 0) break
            val sorted = box.sortedBy { channel(colors[it], c) }
            val half = sorted.sumOf { counts[it] } / 2
            var seen = 0
            val cut = sorted.indexOfFirst { seen += counts[it]; seen > half }.coerceIn(1, sorted.size - 1)
            boxes.remove(box)
            boxes.add(sorted.subList(0, cut))
            boxes.add(sorted.subList(cut, sorted.size))
        }
        return IntArray(boxes.size) { mean(colors, counts, boxes[it]) }
    }

    private fun range(colors: IntArray, box: List<Int>, c: Int) =
        if (box.size < 2) 0 else box.maxOf { channel(colors[it], c) } - box.minOf { channel(colors[it], c) }

    private fun mean(colors: IntArray, counts: IntArray, members: List<Int>): Int {
        val total = members.sumOf { counts[it].toLong() }.coerceAtLeast(1)
        return (0 until 3).fold(0) { rgb, c ->
            rgb or ((members.sumOf { channel(colors[it], c).toLong() * counts[it] } / total).toInt() shl (16 - 8 * c))
        }
    }

    /** k-means passes: each colour joins its nearest palette entry, which moves to its members' mean. */
    private fun refine(palette: IntArray, colors: IntArray, counts: IntArray, passes: Int): IntArray {
        repeat(passes) {
            val members = Array(palette.size) { ArrayList<Int>() }
            for (i in colors.indices) {
                members[nearest(palette, channel(colors[i], 0), channel(colors[i], 1), channel(colors[i], 2))].add(i)
            }
            for (k in palette.indices) if (members[k].isNotEmpty()) palette[k] = mean(colors, counts, members[k])
        }
        return palette
    }
}
