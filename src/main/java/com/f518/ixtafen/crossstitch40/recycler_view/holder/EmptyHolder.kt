/*
 * Leaves its view as laid out and ignores whatever data is bound.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

class EmptyHolder(itemView: View) : BaseHolder<String>(itemView) {
    override fun onBindData(data: String, vararg args: Any?) {}
}
