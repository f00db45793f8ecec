// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib): a banner that is an
// blank strip of a banner's height (50dp) in its container.
package com.ixtafen.abstractadlib

import android.view.View
import android.view.ViewGroup

class BannerAdNotifier(private val container: ViewGroup) : AdNotifier {
    private val view = View(container.context)

    override fun show() {
        if (view.parent == null) container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * container.resources.displayMetrics.density).toInt()))
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun destroy() {
        container.removeView(view)
    }
}
