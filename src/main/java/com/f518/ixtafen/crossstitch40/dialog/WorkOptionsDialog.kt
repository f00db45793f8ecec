package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.image.request.PicImageRequest
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.request.ImageRequest

/**
 * What to do with a work: continue it (7), start the picture again (8), frame it in the gallery
 * (6) or more (4, the delete dialog). For a picture with no work only starting and more are offered.
 */
class WorkOptionsDialog private constructor(context: Context, work: Work?, picture: Picture?) : CodeDialog(
    context, R.layout.dialog_work_options,
    mapOf(R.id.continue_work to 7, R.id.restart to 8, R.id.gallery to 6, R.id.more to 4, R.id.close to 0)
) {
    init {
        val img = root.findViewById<ImageView>(R.id.img)
        // When both are set, the work wins and the picture is ignored.
        if (work != null) {
            ImageLoader.load(ImageRequest(work.fillBitmap, img))
        } else {
            // With no work there is nothing to continue or frame, so those buttons are hidden.
            root.findViewById<View>(R.id.continue_work).visibility = View.GONE
            root.findViewById<View>(R.id.gallery).visibility = View.GONE
            // With neither a work nor a picture, the image stays empty.
            picture?.let { ImageLoader.load(PicImageRequest(it, img)) }
        }
    }

    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        /**
         * Both are optional; with neither set, only start and more remain.
         */
        private var work: Work? = null
        private var picture: Picture? = null

        fun setWork(work: Work) = apply { this.work = work }

        fun setPicture(picture: Picture) = apply { this.picture = picture }

        override fun create() = WorkOptionsDialog(context, work, picture)
    }
}
