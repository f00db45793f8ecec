/*
 * Wraps the session's CategoryDao, fetched again from App.instance on each use, for category reads
 * and writes. It keeps the home order in the POS column and dumps the table as replayable lines.
 */
package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.TableHelper
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.database.dao.CategoryDao
import com.f518.ixtafen.crossstitch40.widget.OptList

/** The categories (t_category). */
class CategoryRepository {
    private val dao: CategoryDao get() = App.instance.daoSession.categoryDao

    fun insert(category: Category): Long = dao.insert(category)

    fun update(category: Category) = dao.update(category)

    fun findById(id: Long): Category? = dao.load(id)

    /** Row id by category number. */
    fun loadIdMap(): HashMap<Int, Long> {
        val map = HashMap<Int, Long>()
        // If a number repeats, the map keeps the id of the last row that loadAll returns.
        for (category in dao.loadAll()) map[category.number] = category.id
        return map
    }

    /** Each entry is [position, category number], as "c_order" lists them. */
    fun saveOrder(order: Array<Array<Int>>) {
        val byNumber = dao.loadAll().associateBy { it.number }
        for ((pos, number) in order) {
            // Numbers with no stored category are skipped, and categories left out of the order
            // keep their old pos. Each match is updated on its own, outside any transaction.
            val category = byNumber[number] ?: continue
            category.pos = pos
            dao.update(category)
        }
    }

    /** Every category in order. */
    fun getCategories() = OptList(dao.queryBuilder().orderAsc(CategoryDao.Properties.Pos).list())

    fun export() = TableHelper.export(dao.database, CategoryDao.TABLENAME)
}
