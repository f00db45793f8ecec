package com.f518.ixtafen.crossstitch40.listener

/** Told whether a photo could be read for import; called on the UI thread. */
interface ImportCallback {
    fun onFailed()

    /** colorOffset is the colour slider's position; the texts are the size ("HxW") and the colour count. */
    fun onLoaded(colorOffset: Int, sizeText: String, colorText: String)
}
