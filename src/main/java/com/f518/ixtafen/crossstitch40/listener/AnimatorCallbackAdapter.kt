/*
 * Adapts Animator.AnimatorListener so subclasses override only the callbacks they need, with every
 * callback a no-op by default.
 */
package com.f518.ixtafen.crossstitch40.listener

import android.animation.Animator

open class AnimatorCallbackAdapter : Animator.AnimatorListener {
    /**
     * The isReverse overloads are final and forward to the one-argument versions, so subclasses
     * handle start and end in one place.
     */
    final override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        onAnimationEnd(animation)
    }

    final override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        onAnimationStart(animation)
    }

    open override fun onAnimationRepeat(animation: Animator) {
    }

    open override fun onAnimationEnd(animation: Animator) {
    }

    open override fun onAnimationCancel(animation: Animator) {
    }

    open override fun onAnimationStart(animation: Animator) {
    }
}
