package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R

/** A spinner while a work is saved; the screen dismisses it. */
class LoadingDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_loading, emptyMap()) {
    init {
        // Back and outside taps do not close it; only a dismiss call does.
        setCancelable(false)
    }

    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = LoadingDialog(context)
    }
}
