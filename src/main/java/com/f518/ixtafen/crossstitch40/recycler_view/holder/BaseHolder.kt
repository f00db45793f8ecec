/*
 * Base for list holders: each binds one T item plus optional extra arguments. Clicks are ignored
 * unless a subclass overrides setOnClickListener.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBindData(data: T, vararg args: Any?)
    open fun setOnClickListener(listener: View.OnClickListener) {}
}
