/*
 * Binds a Picture thumbnail. It sets the layout's aspect ratio and the grid size text, then
 * chooses among a lock tag, a percentage or a done tag before loading the image. The mask view on
 * top carries the holder as its tag and takes clicks. An optional Subject in the extra arguments
 * unlocks the picture when that subject is paid.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.image.request.PicImageRequest
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.widget.PreLayoutView

class PicHolder(itemView: View) : BaseHolder<Picture>(itemView) {
    private val sizeText: TextView = itemView.findViewById(R.id.size)
    private val processText: TextView = itemView.findViewById(R.id.progress_text)
    private val tagView: View = itemView.findViewById(R.id.tag)
    private val doneView: View = itemView.findViewById(R.id.done_tag)
    private val imgView: ImageView = itemView.findViewById(R.id.img)
    private val maskView: View = itemView.findViewById(R.id.mask)
    private val preLayout: PreLayoutView = itemView.findViewById(R.id.pre_layout)

    init {
        maskView.tag = this
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: Picture, vararg args: Any?) {
        // Height over width: 30 rows and 20 columns give a ratio of 1.5. The division is in
        // floating point, so zero columns yields Infinity or NaN instead of throwing.
        preLayout.setRatioOfHW(data.rows / data.columns.toFloat())
        // Size text shows only when neither dimension is 1, for example "20X30" for 20 columns and
        // 30 rows. A picture one cell wide or tall hides it.
        if (data.columns != 1 && data.rows != 1) {
            sizeText.visibility = View.VISIBLE
            sizeText.text = "${data.columns}X${data.rows}"
        } else {
            sizeText.visibility = View.INVISIBLE
        }
        var isSubjPaid = false
        // Only a Subject in the first extra argument counts; a missing or different argument
        // leaves isSubjPaid false.
        if (args.isNotEmpty()) {
            val subject = args[0]
            if (subject is Subject) {
                isSubjPaid = subject.isPaid
            }
        }
        // An unlocked picture, force-update mode or a paid subject each hide the lock tag. Without
        // a recentFill, neither progress nor done then shows.
        if (data.isUnlocked || AppConfig.isForceUpdate || isSubjPaid) {
            tagView.visibility = View.INVISIBLE
            if (data.recentFill != null) {
                // Below 100 the percentage shows, for example "42%"; 100 or more switches to the
                // done tag.
                if (data.recentProgress < 100) {
                    processText.visibility = View.VISIBLE
                    doneView.visibility = View.INVISIBLE
                    processText.text = "${data.recentProgress}%"
                } else {
                    processText.visibility = View.INVISIBLE
                    doneView.visibility = View.VISIBLE
                }
            } else {
                processText.visibility = View.INVISIBLE
                doneView.visibility = View.INVISIBLE
            }
        } else {
            doneView.visibility = View.INVISIBLE
            tagView.visibility = View.VISIBLE
            processText.visibility = View.INVISIBLE
        }
        ImageLoader.load(PicImageRequest(data, imgView))
    }
}
