/*
 * Uses a nested SubjectBooksRecyclerView as the whole item and passes each bound BookData straight
 * to it, with no click routing.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import com.f518.ixtafen.crossstitch40.model.BookData
import com.f518.ixtafen.crossstitch40.recycler_view.view.SubjectBooksRecyclerView

class HomeCategoryHolder(itemView: SubjectBooksRecyclerView) :
    BaseHolder<BookData>(itemView) {

    override fun onBindData(data: BookData, vararg args: Any?) {
        (itemView as SubjectBooksRecyclerView).setData(data)
    }

}
