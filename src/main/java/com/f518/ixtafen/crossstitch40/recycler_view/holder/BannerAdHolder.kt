/*
 * Binds an ad entry to a banner item. Its title goes into a text view and its image URL goes to
 * the shared image loader. The holder stores itself as the item view's tag, so code that has only
 * the view can reach the holder.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.nativead.AdAppInfo
import com.f518.ixtafen.crossstitch40.image.request.UrlImageRequest

class BannerAdHolder(itemView: View) : BaseHolder<AdAppInfo>(itemView) {
    private val titleText: TextView = itemView.findViewById(com.cross.stitch.color.by.number.cn.R.id.title)
    val imgView: ImageView = itemView.findViewById(com.cross.stitch.color.by.number.cn.R.id.img)

    init {
        itemView.tag = this
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    override fun onBindData(data: AdAppInfo, vararg args: Any?) {
        titleText.text = data.title
        ImageLoader.load(UrlImageRequest(data.imageUrl, imgView))
    }
}
