/*
 * Shows one Subject's image and title in a CodeDialog. The builder needs setSubject before show,
 * because create reads the subject.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.image.request.SubjectImageRequest
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.ixtafen.img_loader.ImageLoader

/** Offers a subject for free; taking it reports 27. */
class FreeSubjectDialog private constructor(context: Context, subject: Subject) :
    CodeDialog(context, R.layout.dialog_free_subject, mapOf(R.id.confirm to 27, R.id.close to 0)) {

    init {
        ImageLoader.load(SubjectImageRequest(subject, root.findViewById<ImageView>(R.id.img)))
        // The safe-call chain yields null when getSubjects() answers null, and the TextView then
        // shows no text.
        root.findViewById<TextView>(R.id.title).text = AppConfig.getSubjects()?.get(subject.number)?.get(0)
    }

    class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        /**
         * Calling show() before setSubject throws UninitializedPropertyAccessException.
         */
        private lateinit var subject: Subject

        fun setSubject(subject: Subject) = apply { this.subject = subject }

        override fun create() = FreeSubjectDialog(context, subject)
    }
}
