// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib): a banner that is an
// empty view in its container.
package com.ixtafen.abstractadlib

import android.view.View
import android.view.ViewGroup

class BannerAdNotifier(private val container: ViewGroup) : AdNotifier {
    private val view = View(container.context)

    override fun show() {
        if (view.parent == null) container.addView(view)
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun destroy() {
        container.removeView(view)
    }
}
