package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

import com.f518.ixtafen.crossstitch40.view.ItemShareFrameView

class ShareFrameWallHolder(val view: ItemShareFrameView) : BaseHolder<Any?>(view) {
    init {
        view.tag = this
    }

    /**
     * Converts the Number to Int; null throws.
     */
    override fun onBindData(numResId: Any?, vararg args: Any?) {
        onBindData((numResId as Number).toInt(), *args)
    }

    fun onBindData(numResId: Int, vararg args: Any?) {
        // args[0] is the selected state and args[1] the locked state; both must be Booleans.
        view.isSelected = args[0] as Boolean
        view.setLocked(args[1] as Boolean)
        view.setImageResource(numResId)
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
