// Replacement for the maker's colour-quantizing library (com.ixtafen.quant, absent from the first
// commit): the options of one quantize call.
package com.ixtafen.quant

/**
 * speed 1 (best) to 10 (fastest): how many refining passes the palette gets; maxColors: at most
 * this many colours; dither 0 (flat colours) to 1 (full error diffusion).
 */
class QuantOptions private constructor(val speed: Int, val maxColors: Int, val dither: Float) {
    class Builder {
        private var speed = 3
        private var maxColors = 256
        private var dither = 1f

        fun setSpeed(speed: Int) = apply { this.speed = speed.coerceIn(1, 10) }

        fun setMaxColors(maxColors: Int) = apply { this.maxColors = maxColors.coerceIn(2, 256) }

        fun setDither(dither: Float) = apply { this.dither = dither.coerceIn(0f, 1f) }

        fun build() = QuantOptions(speed, maxColors, dither)
    }
}
