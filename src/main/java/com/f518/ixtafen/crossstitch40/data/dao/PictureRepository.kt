package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.TableHelper
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.database.dao.PictureDao
import com.f518.ixtafen.crossstitch40.widget.OptList
import org.greenrobot.greendao.query.WhereCondition

/** The pictures (t_picture). */
class PictureRepository : Dao<Picture> {
    private val dao: PictureDao get() = App.instance.daoSession.pictureDao

    fun findById(id: Long): Picture? = dao.load(id)

    /**
     * NUMBER is unique: a picture whose number is stored already updates that row in place and
     * gets its id, so the player's copy, progress and work stay; its state bits are joined, and a
     * new pattern drops the local copy of the old one.
     */
    override fun insert(entity: Picture): Long {
        // unique() expects at most one match. When there is none, the picture goes in as a new
        // row.
        val old = dao.queryBuilder().where(PictureDao.Properties.Number.eq(entity.number)).unique() ?: return dao.insert(entity)
        if (old.pixelsUri != entity.pixelsUri) old.pixelsBitmap = null
        // Bits are only added, so an unlocked or imported picture keeps those bits.
        old.state = old.state or entity.state
        old.pixelsUri = entity.pixelsUri
        old.srcUri = entity.srcUri
        old.subjectId = entity.subjectId
        old.pos = entity.pos
        // A size of 0 keeps the stored size.
        if (entity.rows > 0 && entity.columns > 0) {
            old.rows = entity.rows
            old.columns = entity.columns
        }
        dao.update(old)
        // The caller's object now points at the stored row.
        entity.id = old.id
        return old.id
    }

    fun update(picture: Picture) = dao.update(picture)

    /** A subject's pictures by page; removed ones only with withRemoved. */
    fun getBySubjectId(subjectId: Long, withRemoved: Boolean = false): OptList<Picture> {
        val query = dao.queryBuilder().where(PictureDao.Properties.SubjectId.eq(subjectId))
        // REMOVED pictures are left out unless withRemoved is set.
        if (!withRemoved) query.where(WhereCondition.StringCondition("(STATE & ?) = 0", Picture.REMOVED))
        return OptList(query.orderAsc(PictureDao.Properties.Pos).list())
    }

    /** Opens every picture of a bought subject. */
    fun unlockBySubjectId(subjectId: Long) {
        val pictures = getBySubjectId(subjectId, true)
        pictures.forEach { it.unlock() }
        // All the pictures are written in one transaction.
        dao.updateInTx(pictures)
    }

    /** The imported pictures, latest first. */
    fun getAll() = OptList(
        dao.queryBuilder().where(WhereCondition.StringCondition("(STATE & ?) != 0", Picture.IMPORTED))
            .orderDesc(PictureDao.Properties.Id).list()
    )

    fun export() = TableHelper.export(dao.database, PictureDao.TABLENAME)

    companion object {
        // Only the picture row is deleted. Its works and files stay.
        fun removeById(id: Long) = App.instance.daoSession.pictureDao.deleteByKey(id)
    }
}
