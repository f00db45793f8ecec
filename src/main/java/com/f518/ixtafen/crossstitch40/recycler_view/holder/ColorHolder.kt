package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

import com.f518.ixtafen.crossstitch40.model.ColorBlock
import com.f518.ixtafen.crossstitch40.view.ItemColorView
import com.f518.ixtafen.crossstitch40.view.StitchView

class ColorHolder(private val colorView: ItemColorView) : BaseHolder<ColorBlock>(colorView) {
    init {
        colorView.tag = this
    }

    override fun onBindData(data: ColorBlock, vararg args: Any?) {
        // args[0] must be this item's Int position; it also indexes StitchView.characters, so it
        // must be within that array.
        val position = args.first() as Int
        colorView.bind(
            data.color,
            data.id,
            data.isFinished(),
            data.totalCount,
            StitchView.characters[position].toString()
        )
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        colorView.setOnClickListener(listener)
    }
}
