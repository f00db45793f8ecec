package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R

/** Asks for a rating; rate reports 24 (the store opens), later closes. */
class RateDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_rate, mapOf(R.id.confirm to 24, R.id.close to 0)) {

    /**
     * Rate reports 24 and close 0.
     */
    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = RateDialog(context)
    }
}
