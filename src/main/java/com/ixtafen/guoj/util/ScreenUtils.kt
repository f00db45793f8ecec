/*
 * Scales UI values for large screens and reads the status bar height.
 */
package com.ixtafen.guoj.util

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    private val gameName = "tic_tac_toe"

    // 屏幕尺寸为 large 及以上时视为大屏
    fun isLargeScreen(context: Context): Boolean {
        // screenLayout is masked to the size bits before the comparison: in Kotlin an infix call
        // such as "and" binds tighter than ">=".
        return context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getScaledDensity(context: Context): Float {
        return scaleForScreen(context, context.resources.displayMetrics.density)
    }

    /**
     * Large screens scale by 1.5. scaleInt does the same in integer math, so 5 becomes 5 * 3 / 2 =
     * 7.
     */
    fun scaleForScreen(context: Context, f: Float) = if (isLargeScreen(context)) f * 1.5f else f

    fun scaleInt(context: Context, i: Int) = if (isLargeScreen(context)) i * 3 / 2 else i

    /**
     * Reads the status bar dimension id through reflection on the platform's internal R.dimen
     * class, then resolves it to pixels; any failure returns 0.
     */
    fun getStatusBarHeight(context: Context): Int {
        try {
            val dimenClass = Class.forName("com.android.internal.R\$dimen")
            val dimen = dimenClass.newInstance()
            val field = dimenClass.getField("status_bar_height")
            val resourceId = field.get(dimen).toString().toInt()
            return context.resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
