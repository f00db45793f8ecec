/*
 * Reads and writes the featured-theme rows through the session's ChosenDao;
 * SubjectRepository.getBannerSubjects picks today's window from findAll.
 */
package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.TableHelper
import com.f518.ixtafen.crossstitch40.data.entity.Chosen
import com.f518.ixtafen.crossstitch40.database.dao.ChosenDao

/** The featured-theme windows (t_chosen). */
class ChosenRepository : Dao<Chosen> {
    private val dao: ChosenDao get() = App.instance.daoSession.chosenDao

    override fun insert(entity: Chosen): Long = dao.insert(entity)

    fun update(chosen: Chosen) = dao.update(chosen)

    fun findAll(): List<Chosen> = dao.loadAll()

    /** The default window, the one starting at -1. */
    fun findChosen(): Chosen? = dao.queryBuilder().where(ChosenDao.Properties.Start.eq(-1)).limit(1).unique()

    /**
     * The true flag means IF NOT EXISTS, so a table already there is left as it is.
     */
    fun createTableIfNeeded() = ChosenDao.createTable(dao.database, true)

    fun export() = TableHelper.export(dao.database, ChosenDao.TABLENAME)
}
