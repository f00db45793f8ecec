/*
 * Stores works and their boards through two DAOs of the shared daoSession. A work points at its
 * PatternData row by dataId, and pictures point at works by recentWorkId. The instance methods are
 * plain loads, inserts and updates. delete in the companion keeps those links consistent by
 * removing the board and clearing the pictures' recent fields in one transaction.
 */
package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.entity.PatternData
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.database.dao.PictureDao
import com.f518.ixtafen.crossstitch40.database.dao.WorkDao
import com.f518.ixtafen.crossstitch40.widget.OptList

/** The works (t_work) and their boards (t_data). */
class WorkRepository {
    private val dao: WorkDao get() = App.instance.daoSession.workDao

    fun findById(id: Long): Work? = dao.load(id)

    fun insert(work: Work): Long = dao.insert(work)

    fun update(work: Work) = dao.update(work)

    /** Every work, latest change first. */
    fun allWorks() = OptList(dao.queryBuilder().orderDesc(WorkDao.Properties.UpdateTime).list())

    fun getWorksByPicId(picId: Long) =
        OptList(dao.queryBuilder().where(WorkDao.Properties.PicId.eq(picId)).orderDesc(WorkDao.Properties.UpdateTime).list())

    fun insertData(data: PatternData): Long = App.instance.daoSession.dataDao.insert(data)

    fun findData(id: Long): PatternData? = App.instance.daoSession.dataDao.load(id)

    fun updateData(data: PatternData) = App.instance.daoSession.dataDao.update(data)

    companion object {
        fun hasWork(id: Long) = WorkRepository().findById(id) != null

        /**
         * Deletes the work with its board; the pictures that pointed at it lose their recent work.
         * False when there was no such work.
         */
        fun delete(id: Long): Boolean {
            val session = App.instance.daoSession
            // The work is loaded before the transaction, so a missing id returns false with
            // nothing written.
            val work = session.workDao.load(id) ?: return false
            session.runInTx {
                // A work with no board skips the data delete.
                work.dataId?.let { session.dataDao.deleteByKey(it) }
                session.workDao.delete(work)
                val pictures = session.pictureDao.queryBuilder().where(PictureDao.Properties.RecentWorkId.eq(id)).list()
                for (picture in pictures) {
                    picture.recentWorkId = null
                    picture.recentFill = null
                    // All three recent fields are cleared together, so no picture keeps a fill or
                    // progress from a deleted work. updateInTx writes the whole batch at once.
                    picture.recentProgress = 0
                }
                session.pictureDao.updateInTx(pictures)
            }
            return true
        }
    }
}
