package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.TableHelper
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.database.dao.SubjectDao
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.widget.OptList
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition

/**
 * The subjects (t_subject). The lists hold only shown subjects: not taken down, and released on
 * install or due by the days since install (UserManager.offset).
 */
class SubjectRepository {
    private val dao: SubjectDao get() = App.instance.daoSession.subjectDao

    /**
     * With set true a row matches if any of the bits is set, and with set false only if none is.
     * For example, getOwnedSubjects matches any of the three unlock bits.
     */
    private fun bits(set: Boolean, bits: Int) = WhereCondition.StringCondition("(STATE & ?) ${if (set) "!=" else "="} 0", bits)

    /**
     * RELEASED shows a subject at once. Otherwise it waits for its day, for example show_after 3
     * with offset 2 stays hidden until day 3.
     */
    private fun shown(): QueryBuilder<Subject> = dao.queryBuilder().where(
        bits(false, Subject.ILLEGAL),
        WhereCondition.StringCondition("((STATE & ?) != 0 OR show_after <= ?)", Subject.RELEASED, UserManager.offset)
    )

    /**
     * Subjects with the same show_after are ordered by number, smallest first.
     */
    private fun QueryBuilder<Subject>.newestFirst() = orderDesc(SubjectDao.Properties.ShowAfter).orderAsc(SubjectDao.Properties.Number)

    fun findById(id: Long): Subject? = dao.load(id)

    fun findByNumber(number: Int): Subject? = dao.queryBuilder().where(SubjectDao.Properties.Number.eq(number)).unique()

    fun insert(subject: Subject): Long = dao.insert(subject)

    fun update(subject: Subject) = dao.update(subject)

    fun getAllSubjects() = OptList(shown().newestFirst().list())

    fun getThemeSubjects() = OptList(shown().where(bits(true, Subject.THEME)).newestFirst().list())

    /** The subjects of a category, themes aside. */
    fun getCategorySubjects(categoryId: Long) =
        OptList(shown().where(SubjectDao.Properties.CategoryId.eq(categoryId), bits(false, Subject.THEME)).newestFirst().list())

    /** A category's row on the home screen: its subjects, at most HOME_ROW when limited. */
    fun getSubjectsForHome(categoryId: Long, limited: Boolean): OptList<Subject> {
        val query = shown().where(SubjectDao.Properties.CategoryId.eq(categoryId), bits(false, Subject.THEME)).newestFirst()
        // HOME_ROW applies only when limited is true.
        return OptList((if (limited) query.limit(HOME_ROW) else query).list())
    }

    /** The latest released subjects, themes aside, for the "newest" row. */
    fun getNewestSubjects() = OptList(shown().where(bits(false, Subject.THEME)).newestFirst().limit(HOME_ROW).list())

    /**
     * The themes featured today: those of the chosen window that holds the day since install (a
     * special window before the default one), in its order.
     */
    fun getBannerSubjects(): OptList<Subject> {
        val day = UserManager.offset
        // Both ends are inclusive. The default window, starting at -1, sorts last, so a special
        // window holding the day wins. If several special windows match, the first one loaded is
        // used.
        val chosen = ChosenRepository().findAll().filter { it.start <= day && day <= it.end }
            .minByOrNull { if (it.start == -1) 1 else 0 } ?: return OptList()
        val byNumber = shown().list().associateBy { it.number }
        // Order follows THEMES. Blank entries, non-numbers and subjects that are not shown are
        // dropped, and a null THEMES gives an empty list.
        return OptList(chosen.themes.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull()?.let(byNumber::get) })
    }

    /** The subjects the player bought or was given, latest first. */
    fun getOwnedSubjects() = OptList(
        dao.queryBuilder().where(bits(false, Subject.ILLEGAL), bits(true, Subject.UNLOCKED or Subject.THEME_UNLOCKED or Subject.FOLLOW_UNLOCKED))
            .orderDesc(SubjectDao.Properties.UnlockTime).list()
    )

    /** By subject number: [0] taken down, which a content update leaves alone. */
    fun flagsById(): HashMap<Int, BooleanArray> {
        val map = HashMap<Int, BooleanArray>()
        // If two subjects share a number, the last one loaded wins.
        for (subject in dao.loadAll()) map[subject.number] = booleanArrayOf(subject.isIllegal)
        return map
    }

    /** Takes down the subjects with these numbers and puts back the others. */
    fun setIllegal(numbers: IntArray) {
        for (subject in dao.loadAll()) {
            // Only subjects whose state differs are flipped and written, so calling this again
            // with the same numbers changes nothing.
            if (subject.isIllegal != numbers.contains(subject.number)) {
                subject.state = subject.state xor Subject.ILLEGAL
                dao.update(subject)
            }
        }
    }

    fun export() = TableHelper.export(dao.database, SubjectDao.TABLENAME)

    companion object {
        const val HOME_ROW = 10
    }
}
