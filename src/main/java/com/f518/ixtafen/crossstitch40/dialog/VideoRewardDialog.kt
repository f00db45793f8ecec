/*
 * Offers a video reward: tapping watch_ad sends action code 13 to the listener and closes, while
 * close only dismisses. The content has a fixed 280-unit width scaled by density and a wrapped
 * height.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener

class VideoRewardDialog private constructor(context: Context) : BaseDialog(context), View.OnClickListener {
    /**
     * Any click other than watch_ad, which here means close, dismisses without a callback.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.watch_ad) {
            getListener()?.onDialogClick(13)
        }
        dismiss()
    }

    class Builder(val context: Context) {
        private var listener: DialogClickListener? = null
        fun setListener(listener: DialogClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Builds the dialog, attaches the listener and shows it; with no listener set, the click
         * sends nothing.
         */
        fun show(): Dialog {
            val dialog = VideoRewardDialog(context)
            dialog.setListener(listener)
            dialog.show()
            return dialog
        }
    }

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_video_reward, null)
        root.findViewById<View>(R.id.watch_ad).setOnClickListener(this)
        root.findViewById<View>(R.id.close).setOnClickListener(this)
        val width = (280 * ScreenUtils.getScaledDensity(context)).toInt()
        addContentView(root, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
