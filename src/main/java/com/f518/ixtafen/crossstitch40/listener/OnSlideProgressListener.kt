package com.f518.ixtafen.crossstitch40.listener

/** Told where a SlideBar's indicator stands, as a fractional tab index. */
interface OnSlideProgressListener {
    fun OnSlideProgressChanged(progress: Float)
}
