/*
 * Binds a color, given as any Number and narrowed to Int, to a share color item. args[0] must be a
 * Boolean, which is passed to the view together with the color.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

import com.f518.ixtafen.crossstitch40.view.ItemShareColorView

class ShareColorHolder(val view: ItemShareColorView) : BaseHolder<Any?>(view) {
    init {
        view.tag = this
    }

    override fun onBindData(color: Any?, vararg args: Any?) {
        onBindData((color as Number).toInt(), *args)
    }

    fun onBindData(color: Int, vararg args: Any?) {
        view.bind(color, args[0] as Boolean)
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
