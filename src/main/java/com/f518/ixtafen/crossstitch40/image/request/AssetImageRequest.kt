package com.f518.ixtafen.crossstitch40.image.request

import android.widget.ImageView
import com.ixtafen.img_loader.request.ImageRequest

/** An image shipped in the app's assets, such as all/newest.png. */
class AssetImageRequest(assetPath: String, imageView: ImageView) : ImageRequest(assetPath, imageView)
