package com.f518.ixtafen.crossstitch40.activity

import android.animation.Animator
import android.view.View
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter

/**
 * Shows the view at the given vertical offset when the animation starts
 * and leaves it visible or gone when it ends.
 */
class VisibilityAnimatorListener(private val view: View, private val translationY: Float, private val visible: Boolean) : AnimatorCallbackAdapter() {
    /**
     * The view is hidden only at the end, so it stays visible while a hide animation plays.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (!visible) {
            view.visibility = View.GONE
        } else view.visibility = View.VISIBLE
    }

    /**
     * The offset is applied before the first frame, so the view never appears at its old position.
     */
    override fun onAnimationStart(animation: Animator) {
        view.translationY = translationY
        view.visibility = View.VISIBLE
    }
}
