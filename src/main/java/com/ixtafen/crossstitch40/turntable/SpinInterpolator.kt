package com.ixtafen.crossstitch40.turntable

import android.animation.TimeInterpolator

/** The wheel's spin: it starts at full speed and slows steadily to a stop. */
class SpinInterpolator : TimeInterpolator {
    /**
     * Cubic ease-out: input 0.5 gives 1 - 0.125 = 0.875.
     */
    override fun getInterpolation(input: Float): Float = 1 - (1 - input) * (1 - input) * (1 - input)
}
