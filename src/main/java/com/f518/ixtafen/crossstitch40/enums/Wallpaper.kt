/*
 * Lists the wallpapers with their preview drawable and pattern drawable, and exposes preview ids
 * and lock states as arrays in declaration order.
 */
package com.f518.ixtafen.crossstitch40.enums

import com.cross.stitch.color.by.number.cn.R

enum class Wallpaper(val number: Int, val imgId: Int, val drawableId: Int, val isLock: Boolean = false, val isEmpty: Boolean = false) {
    /**
     * WALL_0 is flagged isEmpty yet points at the same pattern drawable as WALL_1.
     */
    WALL_0(0, R.drawable.wallpaper_pre0, R.drawable.wallpaper_pattern_1, isEmpty = true),
    WALL_1(1, R.drawable.wallpaper_pre1, R.drawable.wallpaper_pattern_1),
    WALL_2(2, R.drawable.wallpaper_pre2, R.drawable.wallpaper_pattern_2),
    WALL_3(3, R.drawable.wallpaper_pre3, R.drawable.wallpaper_pattern_3, isLock = true),
    WALL_4(4, R.drawable.wallpaper_pre4, R.drawable.wallpaper_pattern_4, isLock = true),
    WALL_5(5, R.drawable.wallpaper_pre5, R.drawable.wallpaper_pattern_5, isLock = true),
    WALL_6(6, R.drawable.wallpaper_pre6, R.drawable.wallpaper_pattern_6, isLock = true);

    companion object {
        val imgIds: IntArray
            get() = IntArray(values().size).apply {
                values().forEachIndexed { index, wall ->
                    this[index] = wall.imgId
                }
            }

        // A wallpaper counts as locked only while it is lockable and not yet unlocked
        fun getLockStates(isUnlocked: Boolean): BooleanArray {
            // With isUnlocked false this yields [false, false, false, true, true, true, true];
            // with true every entry is unlocked.
            return BooleanArray(values().size).apply {
                values().forEachIndexed { index, wall ->
                    this[index] = (wall.isLock && !isUnlocked)
                }
            }
        }
    }
}
