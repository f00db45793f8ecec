package com.f518.ixtafen.crossstitch40.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.math.min

/**
 * Gives each view it is added to an outline of its new size with rounded corners (half its height,
 * at most 6 dp), so that the shadow of a control drawn in code follows its rounded shape.
 */
class LayoutChangeListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val width = right - left
        val height = bottom - top
        // Skips layouts that keep the size, so the outline is only replaced when width or height
        // changes.
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) return
        // A 40 px tall view at density 2 gets min(20, 12) = 12 px corners. Views under 12 dp tall
        // become pill-shaped.
        val radius = min(height / 2f, 6 * v.resources.displayMetrics.density)
        v.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, width, height, radius)
            }
        }
    }
}
