package com.f518.ixtafen.crossstitch40.sync

/** Told when a content update changed the catalogue. */
interface UpdateListener {
    fun onFirebaseDataUpdate()
}
