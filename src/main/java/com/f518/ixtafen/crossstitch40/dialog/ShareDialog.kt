package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener

/**
 * Share as a video (15) or an image (16), or more coins (1). After a share choice it stays open and
 * shows the progress of making the file; once the file is made it may be dismissed.
 */
class ShareDialog private constructor(context: Context) : CodeDialog(
    context, R.layout.dialog_share,
    mapOf(R.id.share_video to 15, R.id.share_image to 16, R.id.add_coins to 1, R.id.close to 0)
) {
    private val progressBar = root.findViewById<ProgressBar>(R.id.progress)
    private var finished = false

    override fun onClick(v: View) {
        // Other buttons go through CodeDialog: report and dismiss.
        if (v.id != R.id.share_video && v.id != R.id.share_image) return super.onClick(v)
        // Each share choice starts over, so an earlier finish does not make the dialog
        // dismissible.
        finished = false
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        // The dialog stays open whatever the listener answers.
        getListener()?.onDialogClick(if (v.id == R.id.share_video) 15 else 16)
    }

    /** Any thread may call this (the renderer's). */
    fun updateProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun onGenerateFinished() {
        finished = true
        // Shown full whatever progress was last reported.
        progressBar.progress = progressBar.max
    }

    fun isDismissible() = finished

    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        fun setOnDialogClickListener(listener: DialogClickListener) = setListener(listener)

        override fun create() = ShareDialog(context)

        /**
         * The cast holds because create always returns a ShareDialog.
         */
        override fun show() = super.show() as ShareDialog
    }
}
