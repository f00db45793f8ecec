package com.f518.ixtafen.crossstitch40.image.request

import android.widget.ImageView
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.ixtafen.img_loader.request.ImageRequest

/** A picture's preview: the last save of its work, else its colour image (stored copy, then content file). */
class PicImageRequest(picture: Picture, imageView: ImageView) :
    ImageRequest(picture.recentFill ?: picture.srcBitmap ?: picture.srcUri, imageView)
