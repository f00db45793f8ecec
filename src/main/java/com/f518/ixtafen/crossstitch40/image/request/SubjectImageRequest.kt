package com.f518.ixtafen.crossstitch40.image.request

import android.widget.ImageView
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.ixtafen.img_loader.request.ImageRequest

/**
 * A subject's cover image: the top of its page (top), its banner (banner) or its book cover, each
 * from its stored copy when it has one, else from its file in the content.
 */
class SubjectImageRequest(subject: Subject, imageView: ImageView, top: Boolean = false, banner: Boolean = false) :
    ImageRequest(
        when {
            top -> subject.topPath ?: subject.bannerUri
            banner -> subject.bannerPath ?: subject.bannerUri
            else -> subject.coverPath ?: subject.coverUri
        }, imageView
    )
