/*
 * Confirms deleting a work through CodeDialog's code mapping; its builder only passes the context
 * and creates the dialog.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R

/** Asks before a work is deleted; delete reports 14. */
class OptionsDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_options, mapOf(R.id.delete to 14, R.id.close to 0)) {

    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = OptionsDialog(context)
    }
}
