/*
 * Describes one wheel slot: a prize unit and count, plus a mutable draw weight, a sector color and
 * tempIndex.
 */
package com.ixtafen.crossstitch40.turntable

import android.graphics.Color

data class SpinItem(
        val unit: TurnTableItem,
        val count: Int,
        var weight: Int = 1,
        var color: Int = Color.YELLOW,
        var tempIndex: Int = 0
)
