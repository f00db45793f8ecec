/*
 * Slides the footer vertically by animating translationY between a resting offset of 10dp and a
 * hidden offset of 68dp. hideView and showView each cancel the other's running animation before
 * starting their own, so the latest call wins. Each ignores a repeat call while its own animation
 * runs or once the footer already sits at its target. Both share the two animator fields, and both
 * do nothing while the view is not VISIBLE.
 */
package com.f518.ixtafen.crossstitch40.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter

class HomeFooterConstraintLayout : ConstraintLayout {
    /**
     * Hidden offset; together with minTranslation, the resting offset, it gives the 58dp span that
     * hide durations are scaled against.
     */
    private val maxTranslation = 68 * resources.displayMetrics.density
    private val minTranslation = 10 * resources.displayMetrics.density

    private var hideAnimator: ObjectAnimator? = null
    private var showAnimator: AnimatorSet? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun hideView(immediately:Boolean = false){
        if (visibility != VISIBLE) return

        val showA = showAnimator
        if (showA?.isRunning == true){
            showA.cancel()
        }

        val ty  = translationY
        val hideA = hideAnimator
        if (hideA?.isRunning == true) return

        if (ty == maxTranslation)return

        hideA.also {
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", ty, maxTranslation).apply {
                interpolator = DecelerateInterpolator(2f)
                // Scales 400 ms by the distance left over the 58dp span: from 10dp it takes 400
                // ms, from 39dp 200 ms, and from 0 about 468 ms.
                duration = (400 * (maxTranslation - ty) / (maxTranslation - minTranslation)).toLong()
                start()
                // When set, the footer turns INVISIBLE at the end of the slide, after which both
                // methods stop at their visibility check.
                if (immediately){
                    addListener(object : AnimatorCallbackAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            visibility = INVISIBLE
                        }
                    })
                }
            }
        }
    }

    fun showView() {
        if (visibility != VISIBLE) return

        val hideA = hideAnimator
        if (hideA?.isRunning == true) {
            // A cancelled hide must not end by hiding the footer the show brings back.
            hideA.removeAllListeners()
            hideA.cancel()
        }

        val ty = translationY
        val showA = showAnimator
        if (showA?.isRunning == true) return
        if (ty == minTranslation) return

        showAnimator = AnimatorSet().apply {
            // From below the resting offset the footer overshoots. It rises to 0 in 300 ms scaled
            // by ty over 68dp, which is 300 ms from fully hidden, then settles back to 10dp over
            // 300 ms.
            if (ty > minTranslation) {
                val a1 = ObjectAnimator.ofFloat(this@HomeFooterConstraintLayout, "translationY", ty, 0f).apply {
                    interpolator = DecelerateInterpolator(2f)
                    duration = (300 * ty / maxTranslation).toLong()
                }
                val a2 = ObjectAnimator.ofFloat(this@HomeFooterConstraintLayout, "translationY", 0f, minTranslation).apply {
                    interpolator = DecelerateInterpolator(2f)
                    duration = 300
                }
                // a2 is chained after a1, so both run in sequence inside one set.
                play(a2).after(a1)
                play(a1)
            } else {
                val a = ObjectAnimator.ofFloat(this@HomeFooterConstraintLayout, "translationY", ty, minTranslation).apply {
                    interpolator = DecelerateInterpolator(2f)
                    // Scaled by the gap to the resting offset: from 0 it takes 300 ms, from 5dp
                    // 150 ms.
                    duration = (300 * (minTranslation - ty) / minTranslation).toLong()
                }
                play(a)
            }
        }
        showAnimator?.start()
    }
}
