package com.f518.ixtafen.crossstitch40.image.request

import android.widget.ImageView
import com.ixtafen.img_loader.request.ImageRequest

/** An image from the web, such as a native-ad card's. */
class UrlImageRequest(url: String?, imageView: ImageView) : ImageRequest(url, imageView)
