package com.f518.ixtafen.crossstitch40.image.request

import android.widget.ImageView
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.ixtafen.img_loader.request.ImageRequest

/** A category's icon: its stored copy when it has one, else its file in the content. */
class CategoryImageRequest(category: Category, imageView: ImageView) :
    ImageRequest(category.iconPath ?: category.iconUri, imageView)
