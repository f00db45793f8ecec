package com.f518.ixtafen.crossstitch40.dialog

import android.app.Activity
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.remote_config.runtime.MainThreadHandler

/** Tells that an ad comes, then after a second closes and shows the interstitial. */
class InterstitialTipDialog(private val activity: Activity) :
    CodeDialog(activity, R.layout.dialog_interstitial_tip, emptyMap()) {

    override fun show() {
        super.show()
        // After 1000 ms, the interstitial follows only if the dialog is still open.
        MainThreadHandler.postOnMainDelayed({
            // If the dialog was closed within that second, no ad is shown.
            if (isShowing) {
                dismiss()
                AdManager.showInterstitial(activity, true)
            }
        }, 1000)
    }
}
