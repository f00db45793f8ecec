/*
 * Makes a RecyclerView always measure at the full display width and at the display height plus
 * 8dp, regardless of the parent's specs. super.onMeasure still runs first, and at density 3 the
 * extra height is 24px.
 */
package com.f518.ixtafen.crossstitch40.recycler_view.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class SubjectRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val displayMetrics = resources.displayMetrics
        setMeasuredDimension(displayMetrics.widthPixels,
            displayMetrics.heightPixels + (displayMetrics.density * 8).roundToInt())
    }

}
