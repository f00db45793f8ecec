/*
 * Binds a frame image resource id, given as any Number and narrowed to Int, to a share frame item.
 * args[0] is the selected flag and args[1] the locked flag; both are required Booleans, applied
 * before the image is set.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

import com.f518.ixtafen.crossstitch40.view.ItemShareFrameView

class ShareFrameWallHolder(val view: ItemShareFrameView) : BaseHolder<Any?>(view) {
    init {
        view.tag = this
    }

    override fun onBindData(resId: Any?, vararg args: Any?) {
        onBindData((resId as Number).toInt(), *args)
    }

    fun onBindData(resId: Int, vararg args: Any?) {
        view.isSelected = args[0] as Boolean
        view.setLocked(args[1] as Boolean)
        view.setImageResource(resId)
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
