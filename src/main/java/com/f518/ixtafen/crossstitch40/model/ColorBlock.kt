package com.f518.ixtafen.crossstitch40.model

/**
 * One colour of a board's palette. Index 0 is the blank background, which has no cells. id holds
 * the SELECTED and PROTECTED bits that the colour's palette item shows.
 */
class ColorBlock(val color: Int) {
    var id = 0
    var totalCount = 0
    /** Cells of this colour stitched right. */
    var doneCount = 0
    /** Listed by the smart panel: cells of this colour are left in view. */
    var isSmart = false

    fun pieceCount() = totalCount - doneCount

    fun isFinished() = doneCount == totalCount

    fun isHidden() = totalCount == 0

    companion object {
        const val SELECTED = 1
        const val PROTECTED = 2
    }
}
