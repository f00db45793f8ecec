package com.f518.ixtafen.crossstitch40.model

/** count smart colours shown (or hidden) from position on in the smart list. */
class PieceVisibilityChange(private val position: Int, private val count: Int, private val visible: Boolean) {
    fun isVisible() = visible

    fun position() = position

    fun count() = count
}
