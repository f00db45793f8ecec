/*
 * Lists the selectable frames with their preview drawable, pattern raw resource and display flags,
 * and exposes preview ids and lock states as arrays in declaration order.
 */
package com.f518.ixtafen.crossstitch40.enums

import com.cross.stitch.color.by.number.cn.R

enum class Frame(val number: Int, val imgId: Int, val rawId: Int, val isLock: Boolean = false,
                 val isCircle: Boolean = false, val hasShadow: Boolean = true, val isSpecial: Boolean = false) {
    /**
     * FRAME_0 carries -1 instead of a raw resource id.
     */
    FRAME_0(0, R.drawable.frame_pre0, -1),
    FRAME_2(2, R.drawable.frame_pre2, R.raw.frame_pattern_2),
    FRAME_3(3, R.drawable.frame_pre3, R.raw.frame_pattern_3, isLock = true),
    FRAME_4(4, R.drawable.frame_pre4, R.raw.frame_pattern_4, isLock = true, isCircle = true, isSpecial = true),
    FRAME_5(5, R.drawable.frame_pre5, R.raw.frame_pattern_5, isLock = true);


    companion object {
        val imgIds: IntArray
            get() = IntArray(values().size).apply {
                values().forEachIndexed { index, frame ->
                    this[index] = frame.imgId
                }
            }

        // A frame counts as locked only while it is lockable and not yet unlocked
        fun getLockStates(isUnlocked: Boolean): BooleanArray {
            // One flag covers all frames: false yields [false, false, true, true, true], and true
            // yields all false.
            return BooleanArray(values().size).apply {
                values().forEachIndexed { index, frame ->
                    this[index] = (frame.isLock && !isUnlocked)
                }
            }
        }
    }
}
