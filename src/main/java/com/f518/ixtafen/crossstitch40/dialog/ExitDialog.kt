package com.f518.ixtafen.crossstitch40.dialog

import android.app.Activity
import android.view.View
import com.cross.stitch.color.by.number.cn.R

/** Asks before the game screen is left: quit closes the screen, cancel stays; both report 0. */
class ExitDialog private constructor(private val activity: Activity) :
    CodeDialog(activity, R.layout.dialog_exit, mapOf(R.id.confirm to 0, R.id.close to 0)) {

    override fun onClick(v: View) {
        // super reports 0 and dismisses before the activity finishes, so the dialog is closed with
        // its window.
        super.onClick(v)
        if (v.id == R.id.confirm) activity.finish()
    }

    class Builder(private val activity: Activity) : CodeDialog.Builder<Builder>(activity) {
        override fun create() = ExitDialog(activity)
    }
}
