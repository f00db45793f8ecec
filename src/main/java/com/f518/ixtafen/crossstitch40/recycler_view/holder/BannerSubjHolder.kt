/*
 * Binds a Subject to a banner item. A subject that is not yet initialized is first initialized and
 * saved; then the title, progress, price and free tag are filled before the cover loads. Each
 * view's visibility is set on every branch, so a recycled holder never keeps the previous item's
 * state.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.image.request.SubjectImageRequest
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.view.ProgressView

class BannerSubjHolder(itemView: View) : BaseHolder<Subject>(itemView) {
    private val titleText: TextView = itemView.findViewById(R.id.title)
    val imgView: ImageView = itemView.findViewById(R.id.img)
    private val newTagView: TextView = itemView.findViewById(R.id.new_tag)
    private val progressView: ProgressView = itemView.findViewById(R.id.progress)
    private val priceText: TextView = itemView.findViewById(R.id.price_text)

    init {
        itemView.tag = this
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    override fun onBindData(data: Subject, vararg args: Any?) {
        // The first bind of an uninitialized subject initializes it, stamps showAfter with the
        // current UserManager.offset and writes it back through a new SubjectRepository.
        if (!data.isInitialized) {
            data.initialize()
            data.showAfter = UserManager.offset
            SubjectRepository().update(data)
        }
        // Any failure in the title lookup is swallowed and leaves the title empty, not the one a
        // recycled view showed before.
        try {
            titleText.text = AppConfig.getSubjects()?.get(data.number)?.get(0)
        } catch (_: Exception) {
            titleText.text = null
        }

        val progress = data.progressRate
        // Only an exact zero hides the bar, and INVISIBLE keeps its layout space. Any other value,
        // even a tiny fraction, shows it.
        if (progress == 0f) {
            progressView.setVisibility(View.INVISIBLE)
        } else {
            progressView.setVisibility(View.VISIBLE)
            progressView.setProgress(progress)
        }
        // The price shows only for an unpaid subject while AppConfig.isForceUpdate is off.
        if (!data.isPaid && !AppConfig.isForceUpdate) {
            priceText.text = NumberFormatter.format(data.price)
            priceText.visibility = View.VISIBLE
        } else {
            priceText.visibility = View.INVISIBLE
        }
        // This check runs last and overrides the price decision above, so a free subject hides the
        // price even if it was just made visible.
        if (data.isFree) {
            newTagView.visibility = View.VISIBLE
            priceText.visibility = View.INVISIBLE
        } else {
            newTagView.visibility = View.INVISIBLE
        }
        ImageLoader.load(SubjectImageRequest(data, imgView, false, true))
    }
}
