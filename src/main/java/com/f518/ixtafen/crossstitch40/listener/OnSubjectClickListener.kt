package com.f518.ixtafen.crossstitch40.listener

/** Taps in the home lists: a subject, or the "more" of a category row; event is its analytics name. */
interface OnSubjectClickListener {
    fun onSubjectClick(subjectId: Long, event: String?)

    fun onMoreClick(categoryId: Long, event: String?)
}
