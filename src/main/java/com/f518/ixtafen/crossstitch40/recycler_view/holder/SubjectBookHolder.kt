/*
 * Binds a Subject to a book cover item, showing its name, its progress, and one badge: free tag,
 * new tag or price. One TextView serves as both the free and the new tag. Its selected state
 * records which string it holds, so the text is reset only when the kind of tag changes. The mask
 * view carries the holder as its tag and takes clicks.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.image.request.SubjectImageRequest
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.view.ProgressView

class SubjectBookHolder(itemView: View) : BaseHolder<Subject>(itemView) {
    private val nameText: TextView = itemView.findViewById(R.id.name)
    private val tagView: View = itemView.findViewById(R.id.tag)
    private val progressView: ProgressView = itemView.findViewById(R.id.progress)
    private val newTagView: TextView = itemView.findViewById(R.id.new_tag)
    private val maskView: View = itemView.findViewById(R.id.mask)
    private val imgView: ImageView = itemView.findViewById(R.id.cover_view)
    private val priceText: TextView = itemView.findViewById(R.id.price_text)

    init {
        maskView.tag = this
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        maskView.setOnClickListener(listener)
    }


    override fun onBindData(data: Subject, vararg args: Any?) {
        try {
            // A failed lookup keeps whatever name the recycled view showed, whereas
            // BannerSubjHolder clears its title instead.
            nameText.text = AppConfig.getSubjects()?.get(data.number)?.get(0)
        } catch (_: Exception) {}

        val progress = data.progressRate
        // Only an exact zero hides the bar; any other value shows it and sets the progress.
        if (progress == 0f) {
            progressView.setVisibility(View.INVISIBLE)
        } else {
            progressView.setVisibility(View.VISIBLE)
            progressView.setProgress(progress)
        }
        // Free takes priority over every other badge and also hides the price.
        if (data.isFree) {
            if (!newTagView.isSelected) {
                newTagView.setText(R.string.free)
                newTagView.isSelected = true
            }
            newTagView.visibility = View.VISIBLE
            priceText.visibility = View.INVISIBLE
        } else if (!data.isLocked && data.sortOffset >= UserManager.offset - 20 && !data.isPaid) {
            if (newTagView.isSelected) {
                newTagView.setText(R.string.new_)
                newTagView.isSelected = false
            }
            newTagView.visibility = View.VISIBLE
            priceText.visibility = View.INVISIBLE
        } else {
            // For a subject that is neither free nor new, the price shows only if the subject is
            // unpaid and force-update mode is off; otherwise both badges are hidden.
            if (!data.isPaid && !AppConfig.isForceUpdate) {
                priceText.text = NumberFormatter.format(data.price)
                priceText.visibility = View.VISIBLE

                newTagView.visibility = View.INVISIBLE
            } else {
                priceText.visibility = View.INVISIBLE
                newTagView.visibility = View.INVISIBLE
            }
        }
        // This SubjectImageRequest call uses the two-argument form; BannerSubjHolder passes extra
        // flags.
        ImageLoader.load(SubjectImageRequest(data, imgView))
    }
}
