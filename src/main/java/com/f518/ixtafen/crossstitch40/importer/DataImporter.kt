/*
 * Rebuilds the local picture database from a bundled JSON asset and exports the result for
 * sharing. rebuildAndShare drops and recreates the seven tables, then importData walks the parsed
 * object. Each entry of "subjects", "themes" and optional "follows" goes through insertSubject,
 * which adds missing categories, a subject when none has that number, and one picture per "size".
 * After that, "changes" entries pass through updateSubject for subjects already stored. One cMap
 * of category number to row id is loaded first and filled by every insert, so all calls share it;
 * the four repository exports are then joined into a cache file handed to ShareUtil.
 */
package com.f518.ixtafen.crossstitch40.importer

import android.content.Context
import android.graphics.Point
import com.ixtafen.guoj.util.LocalizationLoader
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.shared_preferences.PreferenceUtil
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.TableHelper
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.data.entity.Chosen
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.ChosenRepository
import com.f518.ixtafen.crossstitch40.data.dao.Dao
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.database.dao.CategoryDao
import com.f518.ixtafen.crossstitch40.database.dao.ChosenDao
import com.f518.ixtafen.crossstitch40.database.dao.DataDao
import com.f518.ixtafen.crossstitch40.database.dao.PictureDao
import com.f518.ixtafen.crossstitch40.database.dao.SubjectDao
import com.f518.ixtafen.crossstitch40.database.dao.UserDao
import com.f518.ixtafen.crossstitch40.database.dao.WorkDao
import com.f518.ixtafen.crossstitch40.render.UserManager
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object DataImporter {

    /**
     * Stores entry num of subjectJson with its pictures, creating its category if cMap lacks it;
     * num must parse as an Int, or toInt throws before the subject lookup, and a missing
     * "category", "data", "size" or "price" makes a getInt or getString throw out of the whole
     * import.
     */
    fun insertSubject(
        context: Context,
        subjectJson: JSONObject,
        num: String,
        categoryJson: JSONObject,
        cMap: HashMap<Int, Long>,
        isTheme: Boolean = false,
        isFollow: Boolean = false
    ) {
        val subjectDao = SubjectRepository()
        val pictureDao: Dao<Picture> = PictureRepository()

        val entry = subjectJson.getJSONObject(num)
        val category = entry.getInt("category")
        var categoryID = cMap[category]
        // A category number not yet in cMap is inserted once and cached, so later subjects with
        // the same number reuse its id. Category 0, or a category with no icon in the categories
        // JSON, is hidden.
        if(categoryID == null){
            val categoryEntity = Category()
            categoryEntity.setNumber(category)
            categoryEntity.setIconUri(categoryJson.optString(category.toString(), ""))
            if (category == 0) {
                categoryEntity.setState(Category.HIDDEN)
            }else if(categoryEntity.getIconUri().isEmpty()){
                categoryEntity.setState(Category.HIDDEN)
            }
            categoryID = CategoryRepository().insert(categoryEntity)
            cMap[category] = categoryID
        }

        // Base name shared by the cover, the banner and every picture file of this subject.
        val data = entry.getString("data")

        var subject: Subject?
        var subId: Long
        // An existing subject keeps its stored fields, but the loop below still inserts every
        // picture again, which updates the stored pictures of the same number in place.
        if (subjectDao.findByNumber(num.toInt()).also { subject = it } == null) {
            subject = Subject()
            subject?.setNumber(num.toInt())
            subject?.setPrice(entry.getInt("price"))
            subject?.setCategoryId(categoryID)
            subject?.setCount(entry.getInt("size"))
            subject?.setCoverUri("$data.jpg")
            subject?.setBannerUri("$data-banner.jpg")
            when {
                isTheme -> subject?.setState(42)
                isFollow -> subject?.setState(266)
                else -> {
                    subject?.setShowAfter(entry.getInt("showAfter"))
                    subject?.setState(10)
                }
            }
            // When showAfter is 0, bits 0x801 are ORed into the state chosen above, so state 10
            // becomes 0x80B (2059).
            if (subject?.getShowAfter() == 0) {
                subject?.setState((subject?.getState() ?: 0) or 0x801)
            }
            subId = subjectDao.insert(subject)
        } else {
            // Falls back to id 0 when the stored subject returns no id.
            subId = subject?.getId() ?: 0
        }
        val size = entry.getInt("size")
        for (i in 1..size) {
            val picture = Picture()
            val name: String
            val bName: String
            // Indexes below 10 are zero-padded to two digits: data "abc" gives "abc03.png" and
            // "abc03.jpg" for i = 3, and "abc12.png" for i = 12.
            if (i < 10) {
                name = "$data" + "0$i.png"
                bName = "$data" + "0$i.jpg"
            } else {
                name = "$data$i.png"
                bName = "$data$i.jpg"
            }
            val assetSize = Point()
            // On success the point's y is stored as rows and x as columns; otherwise the picture
            // gets a 1 by 1 grid.
            if (BitmapUtils.readAssetSize(context, name, assetSize)) {
                picture.setRows(assetSize.y)
                picture.setColumns(assetSize.x)
            } else {
                picture.setRows(1)
                picture.setColumns(1)
            }
            picture.setPixelsUri(name)
            picture.setSrcUri(bName)
            picture.setSubjectId(subId)
            // Subject 37, picture 5 gives number 37005; numbers stay distinct across subjects
            // while size is under 1000.
            picture.setNumber(subject?.getNumber()!! * 1000 + i)
            picture.setPos(i - 1)
            picture.setState(Picture.BUILT_IN)
            // The pictures of a subject that costs nothing are open without buying it.
            if (entry.getInt("price") == 0) picture.unlock()
            pictureDao.insert(picture)
        }
    }

    /**
     * Applies one change entry to the stored subject whose number is key. It returns false with
     * nothing written when no subject has that number, the entry has no "data", or a read throws;
     * otherwise it rewrites category, price and file names, drops cached images, adds pictures for
     * a larger size, syncs removed flags and returns true.
     */
    private fun updateSubject(
        key: Int,
        entry: JSONObject,
        cMap: HashMap<Int, Long>,
        categories: JSONObject
    ): Boolean {
        val subject: Subject
        val data: String
        val size: Int
        val category: Int
        val price: Int
        val showAfter: Int
        val remove: JSONArray
        try {
            subject = SubjectRepository().findByNumber(key) ?: return false
            data = entry.optString("data", null) ?: return false
            size = entry.optInt("size")
            // A missing "category" falls back to 12, and missing size, price or showAfter fall
            // back to 0, so an entry without "size" adds no pictures.
            category = entry.optInt("category", 12)
            price = entry.optInt("price")
            showAfter = entry.optInt("showAfter")
            remove = entry.optJSONArray("remove") ?: JSONArray()
        } catch (e: Exception) {
            return false
        }
        // Same lookup-or-insert of the category as in insertSubject, sharing the same cMap.
        var categoryID = cMap[category]
        if (categoryID == null) {
            val categoryEntity = Category()
            categoryEntity.setNumber(category)
            categoryEntity.setIconUri(categories.optString(category.toString(), ""))
            if (category == 0) {
                categoryEntity.setState(Category.HIDDEN)
            }else if(categoryEntity.getIconUri().isEmpty()){
                categoryEntity.setState(Category.HIDDEN)
            }
            categoryID = CategoryRepository().insert(categoryEntity)
            cMap[category] = categoryID
        }

        subject.setCategoryId(categoryID)
        subject.setPrice(price)
        // Only subjects that are neither theme nor follow take the new showAfter.
        if (!subject.isTheme() && !subject.isFollow()) subject.setShowAfter(showAfter)
        subject.setCoverUri("$data.jpg")
        subject.setBannerUri("$data-banner.jpg")
        // Cached cover, banner and top files belong to the old data name. Each one is deleted,
        // dropped from the image cache and cleared, so it is fetched again under the new name.
        if (subject.getCoverPath() != null) {
            File(subject.getCoverPath()!!).delete()
            ImageLoader.removeCache(subject.getCoverPath())
            subject.setCoverPath(null)
        }
        if(subject.getBannerPath() != null){
            File(subject.getBannerPath()!!).delete()
            ImageLoader.removeCache(subject.getBannerPath())
            subject.setBannerPath(null)
        }

        if(subject.getTopPath() != null){
            File(subject.getTopPath()!!).delete()
            ImageLoader.removeCache(subject.getTopPath())
            subject.setTopPath(null)
        }

        val oldSize = subject.getCount()
        // Pictures are only ever added here. When the new size is at most the stored size, no
        // picture is created or dropped, and the stored size is not changed.
        if (oldSize < size) {
            // Stored count 20 and new size 24 create pictures 21 to 24 at positions 20 to 23.
            // Unlike insertSubject, asset sizes are not read, so each gets a 1 by 1 grid, and no
            // picture is unlocked even when price is 0.
            for (i in (oldSize + 1)..size) {
                val picture = Picture()
                val name: String
                val bName: String
                if (i < 10) {
                    name = "$data" + "0$i.png"
                    bName = "$data" + "0$i.jpg"
                } else {
                    name = "$data$i.png"
                    bName = "$data$i.jpg"
                }
                picture.setPixelsUri(name)
                picture.setSrcUri(bName)
                picture.setRows(1)
                picture.setColumns(1)
                picture.setSubjectId(subject.getId())
                picture.setNumber(subject.getNumber() * 1000 + i)
                picture.setPos(i - 1)
                picture.setState(Picture.BUILT_IN)
                PictureRepository().insert(picture)
            }
            subject.setCount(size)
        }
        val removeArray = IntArray(remove.length())
        for (i in removeArray.indices) {
            removeArray[i] = try {
                remove.optInt(i)
            } catch (e: Exception) {
                0
            }
        }
        // "remove" lists 1-based picture numbers; sync each picture's removed state with it
        PictureRepository().getBySubjectId(subject.getId(), true).forEach {
            // getPos() is 0-based and "remove" entries are 1-based, so picture index 4 matches
            // entry 5. An entry that fails to read becomes 0, which never matches a picture.
            val removed = removeArray.contains(it.getPos() + 1)
            // Only pictures whose flag differs are toggled and written, and the subject's removed
            // marks at the same position follow, so unchanged pictures cause no write.
            if (it.isRemoved() != removed) {
                it.setRemoved(!it.isRemoved())
                if (it.isRemoved()) {
                    subject.markRemoved(it.getPos())
                } else {
                    subject.unmarkRemoved(it.getPos())
                }
                PictureRepository().update(it)
            }
        }
        // The subject is written once, after its category, paths, count and removed marks are all
        // set.
        SubjectRepository().update(subject)
        return true
    }

    /**
     * Replaces all local data with the contents of the "local.json" asset, then exports the
     * rebuilt tables to a file and passes its path to ShareUtil.
     */
    fun rebuildAndShare(context: Context) {
        val local = LocalizationLoader.loadJsonAsset(context, "local.json")

        // The drop, create and import below all run on this one database of the app's dao session.
        val db = App.instance.daoSession.database
        // All tables are dropped, and then all are created again before the import. Running the
        // import afterwards fills empty tables.
        TableHelper.dropTables(
            db,
            false,
            CategoryDao::class.java,
            ChosenDao::class.java,
            DataDao::class.java,
            PictureDao::class.java,
            SubjectDao::class.java,
            UserDao::class.java,
            WorkDao::class.java
        )

        TableHelper.createTables(
            db,
            true,
            CategoryDao::class.java,
            ChosenDao::class.java,
            DataDao::class.java,
            PictureDao::class.java,
            SubjectDao::class.java,
            UserDao::class.java,
            WorkDao::class.java
        )

        // Runs only after the tables are created, since every insert and lookup in the import
        // needs them.
        importData(context, local)

        // Exports are joined in the order categories, chosen, pictures, subjects, with no
        // separator added between them.
        val sb = StringBuilder()
        sb.append(CategoryRepository().export())
        sb.append(ChosenRepository().export())
        sb.append(PictureRepository().export())
        sb.append(SubjectRepository().export())

        // The "share" folder under the cache directory is created on first use; the file inside it
        // is always named "cross_stitch".
        val dir = File(context.cacheDir, "share")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "cross_stitch")
        DatabaseInitializer.writeFile(sb.toString(), file)

        ShareUtil.share(5, context, file.path)
    }

    /**
     * Fills the tables from local. "categories", "subjects", "themes", "c_order" and "chosen" are
     * required and throw when missing, while "follows" and "changes" may be absent. Changes run
     * after all inserts because updateSubject only works on subjects already stored.
     */
    private fun importData(
        context: Context,
        local: JSONObject
    ) {
        val categories = local.getJSONObject("categories")
        val subjects = local.getJSONObject("subjects")
        val themes = local.getJSONObject("themes")
        val follows = local.optJSONObject("follows")
        val change = local.optJSONObject("changes")
        val cMap = CategoryRepository().loadIdMap()

        UserManager.loadUser()
        for (key in subjects.keys()) {
            // A number present both here and under "themes" is stored once with these fields; the
            // themes pass finds it, keeps its fields and inserts its pictures again.
            insertSubject(context, subjects, key, categories, cMap)
        }
        for (key in themes.keys()) {
            insertSubject(context, themes, key, categories, cMap, true)
        }
        if (follows != null) {
            for (key in follows.keys()) {
                insertSubject(
                    context,
                    follows,
                    key,
                    categories,
                    cMap,
                    isFollow = true
                )
            }
        }
        if (change != null) {
            for (key in change.keys()) {
                // Keys that do not parse as an Int, such as "x1", are skipped.
                val number: Int = try {
                    change.optInt(key, 0)
                    key.toInt()
                } catch (e: Exception) {
                    continue
                }
                // The entry is looked up in subjects first, then themes, then follows; a key found
                // in none of them is skipped, and updateSubject's result is not checked.
                val entry = subjects.optJSONObject(key)
                    ?: themes.optJSONObject(key) ?: follows?.optJSONObject(key) ?: continue
                updateSubject(number, entry, cMap, categories)
            }
        }
        val order = local.getJSONArray("c_order")
        // Each entry becomes a pair of its index and value, so [5, 3] becomes [[0, 5], [1, 3]]; an
        // element that is not an int reads as 0.
        val orderArray = Array(order.length()) {
            arrayOf(it, order.optInt(it))
        }
        CategoryRepository().saveOrder(orderArray)
        // "skipDays" moves the local day back; the user's day offset keeps the difference
        val days = CoinPrefs.today()
        // With today at day 100 and skipDays 3, the start day is saved as 97 and the offset
        // becomes 3, provided the day does not change between the two today() calls.
        val localDays = days - local.optInt("skipDays", 0)
        CoinPrefs.startDayPref.set(localDays)
        UserManager.offset = CoinPrefs.today() - localDays
        // The data version defaults to 0 when the asset has no "version".
        PreferenceUtil.put(context, "data_version", intValue = local.optInt("version", 0))
        // Chosen entries are inserted last, after all subjects exist.
        importChosen(local)
    }

    /**
     * Stores a default Chosen covering start -1 to Int.MAX_VALUE, then one Chosen per valid
     * "special" entry, each holding its theme numbers joined by commas, so [3, 7, 9] is stored as
     * "3,7,9". "def" must exist and hold at least one int, or getInt(0) throws out of this method.
     */
    fun importChosen(jsonObject: JSONObject) {
        val chosen = jsonObject.getJSONObject("chosen")
        val def = chosen.getJSONArray("def")
        val chosenDao: Dao<Chosen> = ChosenRepository()
        val defThemes = StringBuffer()
        defThemes.append(def.getInt(0))
        for (i in 1 until def.length()) {
            defThemes.append(',').append(def.getInt(i))
        }
        val defEntity = Chosen()
        defEntity.setStart(-1)
        defEntity.setEnd(Int.MAX_VALUE)
        defEntity.setThemes(defThemes.toString())
        chosenDao.insert(defEntity)
        // A missing "special" array or a non-int theme value ends the loop, with the entries
        // already inserted kept and the exception ignored.
        try {
            val specials = chosen.getJSONArray("special")
            if (specials.length() > 0) {
                for (j in 0 until specials.length()) {
                    val special = specials.optJSONObject(j) ?: continue
                    val interval = special.optJSONArray("interval") ?: continue
                    val themes = special.optJSONArray("themes") ?: continue
                    if (0 >= themes.length()) continue
                    val start = interval.optInt(0);
                    val end = interval.optInt(1);
                    // An interval needs start before end: [5, 5] is skipped, and an interval with
                    // one element reads end as 0, so it is skipped unless start is negative.
                    if (start >= end) continue
                    val sb = StringBuffer()
                    sb.append(themes.getInt(0))
                    for (i in 1 until themes.length()) {
                        sb.append(',').append(themes.getInt(i))
                    }
                    val chosenEntity = Chosen()
                    chosenEntity.setStart(start)
                    chosenEntity.setEnd(end)
                    chosenEntity.setThemes(sb.toString())
                    chosenDao.insert(chosenEntity)
                }
            }
        } catch (ignore: Exception) {
        }
    }
}
