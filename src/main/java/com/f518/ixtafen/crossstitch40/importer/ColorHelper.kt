package com.f518.ixtafen.crossstitch40.importer

/**
 * Reads the 32-bit entries of a work's ORDER list: the top 6 bits the type (0xC0000000 a palette
 * colour with its RGB below; 0x04000000 a stitch drawn with the ones after it), then the colour
 * index (10 bits), the row and the column (8 bits each).
 */
object ColorHelper {
    fun typeOf(value: Int) = value and 0xFC000000.toInt()

    fun colorOf(value: Int) = 0xFF000000.toInt() or (value and 0xFFFFFF)

    fun bitmapIndex(value: Int) = (value ushr 16) and 0x3FF

    fun row(value: Int) = (value ushr 8) and 0xFF

    fun column(value: Int) = value and 0xFF
}
