/*
 * Describes one turntable reward slot by a type code and a count, and turns the type code into an
 * icon bitmap taken from app resources.
 */
package com.ixtafen.crossstitch40.turntable_backup

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.cross.stitch.color.by.number.cn.R

data class TurntableItem(val type: Int, val count: Int, private val weight: Int, private val adWeight: Int) {

    companion object {
        private val typeIds = arrayOf(0, 1, 2, 3, 4)
    }

    /**
     * Decodes a new bitmap on every call. Types 0 to 4 each map to one drawable, and any other
     * type returns null, so the wheel shows only the count text for that slot.
     */
    fun getIcon(resources: Resources): Bitmap? {
        return when (type) {
            0 -> BitmapFactory.decodeResource(resources, R.drawable.ic_coin_32)
            1 -> BitmapFactory.decodeResource(resources, R.drawable.ic_shield_big)
            2 -> BitmapFactory.decodeResource(resources, R.drawable.ic_revise_all)
            3 -> BitmapFactory.decodeResource(resources, R.drawable.ic_import_26)
            4 -> BitmapFactory.decodeResource(resources, R.drawable.ic_coin_lot_32)
            else -> null
        }
    }
}
