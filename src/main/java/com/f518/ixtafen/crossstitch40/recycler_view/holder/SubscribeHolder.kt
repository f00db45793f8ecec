/*
 * Shows one entry from two parallel tables given at construction. The bound Number is narrowed to
 * Int and used as an index into both the drawable array and the string id array, so it must be
 * within both.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cross.stitch.color.by.number.cn.R

class SubscribeHolder(
    private val drawables: IntArray,
    private val strIds: IntArray,
    view: View
) : BaseHolder<Any?>(view) {
    private val imgView: ImageView = view.findViewById(R.id.img)
    private val textView: TextView = view.findViewById(R.id.text)

    override fun onBindData(data: Any?, vararg args: Any?) {
        onBindData((data as Number).toInt(), *args)
    }

    fun onBindData(data: Int, vararg args: Any?) {
        imgView.setImageResource(drawables[data])
        textView.setText(strIds[data])
    }
}
