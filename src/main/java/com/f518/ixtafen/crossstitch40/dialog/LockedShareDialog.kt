package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R

/** A locked frame or wallpaper is chosen: watching a video unlocks them (33). */
class LockedShareDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_share2, mapOf(R.id.watch_ad to 33, R.id.close to 0)) {

    /**
     * Watch reports 33; close reports 0.
     */
    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = LockedShareDialog(context)
    }
}
