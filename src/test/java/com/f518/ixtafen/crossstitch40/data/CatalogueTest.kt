/*
 * Covers the built-in catalogue. DatabaseInitializer fills the tables from the shipped asset named
 * "cross_stitch", and the repositories then give the home screen's categories, subjects and
 * pictures. DataImporter rebuilds that asset from local JSON. The rebuild test also replays its
 * output into empty tables and compares the repositories' exports with it. AppConfig's title
 * tables are checked under two default locales.
 */
package com.f518.ixtafen.crossstitch40.data

import android.content.Intent
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.ChosenRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.database.dao.DaoMaster
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.DataImporter
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.f518.ixtafen.crossstitch40.render.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogueTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the database of the current App instance's DAO session.
     */
    private val db get() = App.instance.daoSession.database

    /**
     * Joins the four repositories' exports in one fixed order; the dump it is compared with must
     * follow the same order.
     */
    private fun dump() = CategoryRepository().export() + ChosenRepository().export() + PictureRepository().export() + SubjectRepository().export()

    @Test
    fun firstRunFillsWhatTheHomeScreenLists() {
        // The initializer runs inside a transaction marked successful, so its inserts are
        // committed when endTransaction runs.
        db.beginTransaction()
        DatabaseInitializer.initialize(app, "cross_stitch", db)
        db.setTransactionSuccessful()
        db.endTransaction()
        // The offset is set to 0 so the lists below do not depend on a value left by an earlier
        // test; the end of this test shows the flowers list changing at 3.
        UserManager.offset = 0
        val repository = SubjectRepository()
        // Destructuring takes the first two categories in the order getCategories returns them,
        // and throws if fewer than two come back.
        val (animals, flowers) = CategoryRepository().getCategories()
        assertEquals(listOf(1, 2), listOf(animals.number, flowers.number))
        assertEquals(listOf(1, 2), repository.getSubjectsForHome(animals.id, true).map { it.number })
        // The tulips come on day 3; the theme shows on the banner only.
        assertEquals(listOf(3), repository.getSubjectsForHome(flowers.id, true).map { it.number })
        assertEquals(listOf(50), repository.getBannerSubjects().map { it.number })
        assertEquals(listOf(50), repository.getThemeSubjects().map { it.number })
        assertEquals(setOf(1, 2, 3), repository.getNewestSubjects().map { it.number }.toSet())

        // Subject 1 is open from the start and subject 2 is locked. Subject 1's two pictures are
        // built in, 16 by 16 cells, and their paths are listed in order.
        val cats = repository.findByNumber(1)!!
        assertTrue(cats.isUnlocked)
        assertFalse(repository.findByNumber(2)!!.isUnlocked)
        val pictures = PictureRepository().getBySubjectId(cats.id)
        assertEquals(listOf("animal/cat01.png", "animal/cat02.png"), pictures.map { it.pixelsUri })
        assertEquals(listOf(16, 16), listOf(pictures[0].rows, pictures[0].columns))
        assertTrue(pictures.all { it.isBuiltIn })

        // At offset 3 the flowers list, asked with false, gives subject 4 and then subject 3.
        UserManager.offset = 3
        assertEquals(listOf(4, 3), repository.getSubjectsForHome(flowers.id, false).map { it.number })
    }

    @Test
    fun devBuildMakesTheShippedDumpFromLocalJson() {
        // Built twice: the second build gives the same dump.
        DataImporter.rebuildAndShare(app)
        DataImporter.rebuildAndShare(app)
        // The rebuilt file in the cache's share folder must equal the shipped asset as text, and
        // the share starts a chooser.
        val built = File(app.cacheDir, "share/cross_stitch").readText()
        assertEquals(app.assets.open("cross_stitch").bufferedReader().readText(), built)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)

        // Replayed into empty tables, the dump gives the same rows back.
        DaoMaster.dropAllTables(db, true)
        DaoMaster.createAllTables(db, false)
        DatabaseInitializer.initialize(app, "cross_stitch", db)
        // Clearing the session drops cached entities, so the exports below read the replayed rows
        // from the database.
        App.instance.daoSession.clear()
        assertEquals(built, dump())
    }

    @Test
    fun titlesFollowTheDeviceLanguage() {
        // The default locale is restored in finally, so later tests do not run under the Chinese
        // locale even if an assert fails.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.CHINA)
            AppConfig.loadLanguage(app, true)
            // Each title table maps a number to an array of strings whose first entry is the
            // title; under the Chinese locale both tables give Chinese titles.
            assertEquals("猫", AppConfig.getSubjects()!![1]!![0])
            assertEquals("主题", AppConfig.getCategories()!![100]!![0])
            Locale.setDefault(Locale.US)
            AppConfig.loadLanguage(app)
            // After reloading under the US locale, subject 1's entry holds three strings: the
            // title, a description and a lowercase key last.
            assertEquals(listOf("Cats", "Two cats to stitch", "cats"), AppConfig.getSubjects()!![1]!!.toList())
            assertEquals("Flowers", AppConfig.getCategories()!![2]!![0])
        } finally {
            Locale.setDefault(saved)
        }
    }
}
