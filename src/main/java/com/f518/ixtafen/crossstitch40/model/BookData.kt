package com.f518.ixtafen.crossstitch40.model

import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.widget.OptList

/**
 * One category row of the home list: its subjects, the position its ads start from, and how far
 * the row was scrolled, so a rebound row keeps its place.
 */
class BookData(val category: Category, val subjects: OptList<Subject>, val adStartOffset: Int) {
    /** -1 until the home list picks one. */
    var theme = -1
    var savedOffset = 0
        private set

    fun updateOffset(offset: Int) {
        savedOffset = offset
    }
}
