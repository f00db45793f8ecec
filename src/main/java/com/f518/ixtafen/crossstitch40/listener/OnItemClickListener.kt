package com.f518.ixtafen.crossstitch40.listener

import androidx.recyclerview.widget.RecyclerView

interface OnItemClickListener {
    fun onItemClick(position: Int, adapter: RecyclerView.Adapter<*>)
}
