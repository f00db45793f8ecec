/*
 * Binds a category header row: an icon taken either from bundled assets or from the category's own
 * image, and a title looked up by number in AppConfig's category table. The "more" view, not the
 * whole row, carries the holder as its tag and receives clicks. Title lookup failures are ignored,
 * so a recycled row keeps its previous title.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.image.request.AssetImageRequest
import com.f518.ixtafen.crossstitch40.image.request.CategoryImageRequest
import com.f518.ixtafen.crossstitch40.importer.AppConfig

class HomeCategoryTitleHolder(itemView: View) : BaseHolder<Category>(itemView) {
    private val imgView = itemView.findViewById<ImageView>(R.id.img)
    private val textView = itemView.findViewById<TextView>(R.id.title)
    private val moreView = itemView.findViewById<View>(R.id.more)

    init {
        moreView.tag = this
    }

    /**
     * Binds the row without a Category: it uses the bundled themes image and takes the title from
     * the category table entry keyed by AppConfig.defaultCoins.
     */
    fun onBindThemeText() {
        ImageLoader.load(AssetImageRequest("all/themes.png", imgView))
        try {
            textView.text = AppConfig.getCategories()?.get(AppConfig.defaultCoins)?.get(0)
        } catch (_: Exception) {}
    }

    override fun onBindData(data: Category, vararg args: Any?) {
        // The newest row's category carries the data version (HomeFragment sets it) and gets the
        // bundled "newest" image instead of its own.
        if (data.version == AppConfig.dataVersion) {
            ImageLoader.load(AssetImageRequest("all/newest.png", imgView))
        } else {
            ImageLoader.load(CategoryImageRequest(data, imgView))
        }
        try {
            textView.text = AppConfig.getCategories()?.get(data.number)?.get(0)
        } catch (_: Exception) {}
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        moreView.setOnClickListener(listener)
    }
}
