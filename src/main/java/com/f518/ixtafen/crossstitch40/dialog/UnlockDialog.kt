package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R

/** Tells that a locked work cannot go to the gallery yet. */
class UnlockDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_unlock, mapOf(R.id.confirm to 0)) {

    /**
     * The only button, OK, reports 0.
     */
    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = UnlockDialog(context)
    }
}
