package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.shared_preferences.PreferenceUtil

/**
 * How to play, laid over the game screen (as R.id.custom_dialog_view) until OK; after that the
 * "tutorial_show" preference is off, so it shows once.
 */
object TutorialDialog {
    class Builder(private val context: Context) {
        private var parent: ViewGroup? = null

        fun setParent(parent: ViewGroup) = apply { this.parent = parent }

        fun show(): View? {
            // With no parent set, nothing is shown and the answer is null.
            val parent = parent ?: return null
            // The parent supplies layout params without attaching; addView below adds the view
            // once.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, parent, false)
            view.findViewById<View>(R.id.confirm).setOnClickListener {
                parent.removeView(view)
                // Written only on OK. Leaving the screen before that keeps the tutorial due next
                // time.
                PreferenceUtil.put(context, "tutorial_show", false)
            }
            parent.addView(view)
            return view
        }
    }
}
