package com.f518.ixtafen.crossstitch40.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.cross.stitch.color.by.number.cn.R

/** The background of the import, home and mine screens: a plain fill. */
class BackgroundDrawable private constructor(color: Int) : ColorDrawable(color) {
    class BackgroundDrawableBuilder(private val context: Context) {
        /**
         * Resolves the color through this builder's context, so it follows that context's theme
         * and configuration.
         */
        fun build(): Drawable = BackgroundDrawable(ContextCompat.getColor(context, R.color.screen_background))
    }
}
