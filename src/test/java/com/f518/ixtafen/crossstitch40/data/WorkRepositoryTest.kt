/*
 * Saves a two-by-three pattern through WorkRepository, with its grid, fill flags and drawing order
 * packed by BitPacker, and links a Work to a new Picture. It then checks that each part reads back
 * from the database. Deleting the work must remove its pattern data, its place in the picture's
 * works and the picture's link to it.
 */
package com.f518.ixtafen.crossstitch40.data

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.importer.BitPacker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkRepositoryTest {
    @Test
    fun aSavedWorkReadsBackAndDeletesWithItsBoard() {
        val grid = arrayOf(intArrayOf(1, 2, 0), intArrayOf(0, 2, 1))
        // The first three entries are the header passed to packIntList and the rest are its
        // entries; orderList must read back header and entries joined in that order.
        val order = arrayListOf(2, 3, 2, 0xC0FF0000.toInt(), 0xC00000FF.toInt(), 0x04010001, 0x00020102)
        val fills = arrayOf(booleanArrayOf(true, false, false), booleanArrayOf(false, true, true))
        val picture = Picture().apply { number = 7001; pixelsUri = "p.png" }
        val picId = PictureRepository().insert(picture)
        val dao = WorkRepository()
        // insertData returns the new row's id, which the Work then refers to through dataId.
        val dataId = dao.insertData(PatternData(null, 1, 2, 3, 4, BitPacker.packGrid(grid), BitPacker.packBooleans2D(fills),
            null, null, null, null, null, null, null, BitPacker.packIntList(arrayListOf(2, 3, 2), arrayListOf(*order.drop(3).toTypedArray()))))
        val id = dao.insert(Work().apply { this.picId = picId; this.dataId = dataId; width = 3; height = 2; remainNum = 2 })
        picture.recentWorkId = id
        PictureRepository().update(picture)
        // Clearing the session makes the reads below come from the database rather than from
        // cached entities.
        App.instance.daoSession.clear()

        val data = dao.findData(dao.findById(id)!!.dataId!!)!!
        assertArrayEquals(grid, data.colorGrid)
        assertEquals(order, data.orderList)
        assertTrue(BitPacker.unpackBooleans2D(data.fills).contentDeepEquals(fills))
        assertEquals(listOf(id), dao.getWorksByPicId(picId).map { it.id })
        assertEquals(2, dao.findById(id)!!.remainNum)

        // A successful delete also removes the pattern data row and clears the picture's
        // recentWorkId, as the asserts after it show.
        assertTrue(WorkRepository.delete(id))
        assertFalse(WorkRepository.hasWork(id))
        assertNull(dao.findData(dataId))
        assertTrue(dao.getWorksByPicId(picId).isEmpty())
        assertNull(PictureRepository().findById(picId)!!.recentWorkId)
        // A second delete of the same id finds nothing and returns false.
        assertFalse(WorkRepository.delete(id))
    }
}
