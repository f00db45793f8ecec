/*
 * Imports remote content settings into the local database and refreshes the language file, all on
 * background threads. checkUpdates posts checkAndUpdate to PriorityThreadPool. When the time gate
 * or debug mode allows, checkAndUpdate schedules a language download and a resource fetch, each
 * only while its stored version preference is below a threshold from UpdateThresholds. The fetched
 * resource JSON goes through applyRemoteConfig, which runs applyTheme on each subjects, themes and
 * follows entry, then applySubject on entries with a newer change version, then category order,
 * start day, chosen themes and the illegal list. One workMap and one category id cache are passed
 * through all these calls, so a category inserted for one entry is reused by later entries.
 */
package com.f518.ixtafen.crossstitch40.sync

import android.annotation.SuppressLint

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.shared_preferences.SharedPreferencesValue
import com.ixtafen.util.EnvUtils
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.entity.Category
import com.f518.ixtafen.crossstitch40.data.entity.Chosen
import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.data.entity.Work
import com.f518.ixtafen.crossstitch40.data.dao.CategoryRepository
import com.f518.ixtafen.crossstitch40.data.dao.ChosenRepository
import com.f518.ixtafen.crossstitch40.data.dao.SubjectRepository
import com.f518.ixtafen.crossstitch40.data.dao.PictureRepository
import com.f518.ixtafen.crossstitch40.data.dao.WorkRepository
import com.f518.ixtafen.crossstitch40.settings.remote.UpdateThresholds
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.HttpFetcher

import java.io.File
import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object ConfigSync {
    /**
     * These values are read from the remote config once, when the object is first accessed, with
     * the second argument passed as the default.
     */
    val autoDailyBonus = EwConfigSDK.getRemoteConfig().getInt("auto_daily_bonus", 1)
    val interstitialWaitTime = EwConfigSDK.getRemoteConfig().getInt("interstitial_wait_time", 60)
    private val interstitialAd = EwConfigSDK.getRemoteConfig().getInt("interstitial_ad", 30)
    val defaultInterval = 60
    /** Base address of the content files (cross_stitch.json, language.json). */
    var contentBaseUrl = "https://content.example/ColorByLetter/"
    /** Base address of the pattern downloads. */
    var pixelsBaseUrl = "http://pixels.example/ColorByLetter/"
    /**
     * Holds the version of the last resource import, starting at 2. scheduleResUpdate compares it
     * with the thresholds and raises it only after an import that reported a change.
     */
    val resVersionPref = SharedPreferencesValue(App.instance, "resVersion", 2)
    /**
     * Compared with the language thresholds to decide whether language.json is downloaded again.
     */
    val lngVersionPref = SharedPreferencesValue(App.instance, "lngVersion", 0)

    /**
     * Returns false before any write when subjects, categories or themes is missing. Otherwise it
     * returns true when any applyTheme or applySubject call reports true. previousImportVersion
     * decides which change entries are applied again.
     */
    private fun applyRemoteConfig(json: JSONObject, previousImportVersion: Int): Boolean {
        var changed = false

        val subjectRepository = SubjectRepository()
        // Holds flags per subject number; applyTheme skips any subject whose first flag is true.
        val subjectMap = subjectRepository.flagsById()

        val subjects = json.optJSONObject("subjects") ?: return false
        val categoryJson = json.optJSONObject("categories") ?: return false
        val themes = json.optJSONObject("themes") ?: return false
        val follows = json.optJSONObject("follows")
        val versions = json.optJSONObject("changes")
        // This map is filled in place when applyTheme or applySubject inserts a category, so later
        // entries reuse that id instead of inserting a duplicate.
        val categoryIdByNumber = CategoryRepository().loadIdMap()
        val works = WorkRepository().allWorks()
        // Works are keyed by number so applyTheme and applySubject can match them to picture
        // numbers built as subject number times 1000 plus the page.
        val workMap = HashMap<Int, Work>(works.size)
        for (work in works) {
            workMap[work.number] = work
        }

        for (number in subjects.keys()) {
            val subjectChanged = applyTheme(subjectMap, number, subjects, categoryJson, workMap, categoryIdByNumber)
            // The call's result is stored before the OR, so every entry is applied even after an
            // earlier one reported a change.
            changed = subjectChanged || changed
        }

        for (number in themes.keys()) {
            val themeChanged = applyTheme(subjectMap, number, themes, categoryJson, workMap, categoryIdByNumber, isTheme = true)
            changed = themeChanged || changed
        }

        if (follows != null) {
            for (number in follows.keys()) {
                val followChanged =
                    applyTheme(subjectMap, number, follows, categoryJson, workMap, categoryIdByNumber, isFollow = true)
                changed = followChanged || changed
            }
        }

        // Change versions re-apply entries that existed before this import, through applySubject,
        // which only updates subjects that are already stored.
        if (versions != null) {
            for (key in versions.keys()) {
                val version = versions.optInt(key, 0)
                // A key that is not a number is skipped without stopping the loop.
                val subjectNumber = try {
                    key.toInt()
                } catch (_: Exception) {
                    continue
                }

                // Example: with a stored version of 2, an entry with version 3 is applied and one
                // with version 2 is skipped.
                if (previousImportVersion < version) {
                    val subjectJson = subjects.optJSONObject(key)
                        ?: themes.optJSONObject(key)
                        ?: follows?.optJSONObject(key)
                    if (subjectJson != null) {
                        // The call comes before the OR so it runs even when changed is already
                        // true.
                        changed = applySubject(subjectNumber, subjectJson, workMap, categoryIdByNumber, categoryJson) || changed
                    }
                }
            }
        }

        // getJSONArray throws when c_order is missing, and nothing here catches it, so the later
        // start-day, chosen and illegal steps are then skipped.
        val sortValues = json.getJSONArray("c_order")
        val size = sortValues.length()
        // Each pair holds the position and the value at that position. Example: c_order [5,3]
        // gives [[0,5],[1,3]].
        val sortArray = Array(size) {
            arrayOf(it, sortValues.optInt(it))
        }
        CategoryRepository().saveOrder(sortArray)

        // Example: today 100 and skipDays 3 give 97. A stored start day of 99 is then moved back
        // to 97 and UserManager is reset. A later day leaves both unchanged.
        val currentDay = CoinPrefs.today() - json.optInt("skipDays", 0)
        if (currentDay < CoinPrefs.startDayPref.get()) {
            CoinPrefs.startDayPref.set(currentDay)
            UserManager.reset()
        }

        // The illegal list is read only when chosen is present, because the method returns here
        // otherwise.
        val chosen = json.optJSONObject("chosen")
        if (chosen == null) {
            return changed
        }
        applyDefaultAndSpecial(chosen)

        val illegal = json.optJSONArray("illegal")
        if (illegal == null) {
            return changed
        }

        // A non-numeric element becomes 0 through optInt.
        val illegalArray = IntArray(illegal.length()) {
            illegal.optInt(it)
        }
        subjectRepository.setIllegal(illegalArray)
        return changed
    }

    /**
     * The first test covers every build; the second lets debug builds also update up to the higher
     * debug threshold.
     */
    private fun scheduleResUpdate(listenerRef: WeakReference<UpdateListener>) {
        if (resVersionPref.get() < UpdateThresholds.resThreshold ||
            EwUtils.isDebug() && resVersionPref.get() < UpdateThresholds.resDebugThreshold
        ) {
            PriorityThreadPool.post({
                // A null result skips the import, so the preference stays unchanged and the fetch
                // runs again on the next check.
                val json = HttpFetcher.fetchJson(contentBaseUrl + "cross_stitch.json")
                // The listener is held weakly, so the callback is skipped if it has already been
                // collected.
                if (json != null && applyRemoteConfig(json, resVersionPref.get())) {
                    listenerRef.get()?.onFirebaseDataUpdate()
                    // Example: with resThreshold 5 and a stored 2, the preference becomes 5. In a
                    // debug build that already holds 5 and fetched again under the debug
                    // threshold, it becomes the debug threshold instead.
                    if (resVersionPref.get() < UpdateThresholds.resThreshold) {
                        resVersionPref.set(UpdateThresholds.resThreshold)
                    } else {
                        resVersionPref.set(UpdateThresholds.resDebugThreshold)
                    }
                }
            }, Priority.FIREBASE_TASK)
        }
    }

    private fun scheduleLanguageUpdate() {
        if (lngVersionPref.get() < UpdateThresholds.lngThreshold ||
            EwUtils.isDebug() && lngVersionPref.get() < UpdateThresholds.lngDebugThreshold
        ) {
            // The file goes to config/language.json under the app's files directory.
            val configDir = File(App.instance.filesDir, "config")
            val lngFile = File(configDir, "language.json")
            PriorityThreadPool.post({
                // Languages are reloaded only after a successful download, so a failed one keeps
                // the current file.
                if (HttpFetcher.downloadFile(contentBaseUrl + "language.json", lngFile)) {
                    AppConfig.loadLanguage(App.instance)
                }
            }, Priority.FIREBASE_TASK)
        }
    }

    /**
     * && binds tighter than ||, so a debug build always proceeds. Other builds need the time gate
     * enabled and the time value at or above its threshold.
     */
    private fun checkAndUpdate(listenerRef: WeakReference<UpdateListener>) {
        if (UpdateThresholds.timeEnabled && EnvUtils.getTimeValue() >= UpdateThresholds.timeThreshold || EwUtils.isDebug()) {
            scheduleLanguageUpdate()
            scheduleResUpdate(listenerRef)
        }
    }

    /**
     * Called from [applyRemoteConfig] when a specific subject's version has
     * bumped. The subject must already exist locally (we never create new
     * subjects here — those arrive as part of the full theme apply path).
     * Handles cover/thumbnail invalidation, picture count adjustment, daily/
     * special free cycling, and lock change propagation.
     *
     * @return true if the subject was updated successfully.
     */
    private fun applySubject(
        number: Int,
        json: JSONObject,
        workMap: HashMap<Int, Work>,
        categoryIdByNumber: HashMap<Int, Long>,
        categoryJson: JSONObject,
    ): Boolean {
        // Returns false without writing anything when the subject is not stored, the data path is
        // missing or a field read throws.
        val repository = SubjectRepository()

        // --- helpers ---

        fun extractInt(key: String, default: Int = 0) =
            json.optInt(key, default)

        // Looks up the id in the shared cache first. A new category is inserted only for a number
        // not yet cached, and its id is then cached for later entries.
        fun category(num: Int): Long {
            val cached = categoryIdByNumber[num]
            if (cached != null) return cached
            val cat = Category()
            cat.number = num
            cat.iconUri = categoryJson.optString(num.toString(), "")
            // Category 0, or any category with no icon entry, is hidden.
            if (num != 0 && cat.iconUri.isEmpty()) cat.state = Category.HIDDEN
            else if (num == 0) cat.state = Category.HIDDEN
            val newId = CategoryRepository().insert(cat)
            categoryIdByNumber[num] = newId
            return newId
        }

        // --- extract fields ---
        val subject: Subject
        val dataPath: String
        val size: Int
        val categoryNum: Int
        val price: Int
        val showAfter: Int
        val removeArray: JSONArray
        try {
            subject = repository.findByNumber(number) ?: return false
            // optString with a null default gives null when the key is absent, which ends the
            // update here.
            dataPath = json.optString("data", null) ?: return false
            size = extractInt("size")
            // A subject with no category key goes to category 12.
            categoryNum = extractInt("category", 12)
            price = extractInt("price")
            showAfter = extractInt("showAfter")
            removeArray = json.optJSONArray("remove") ?: JSONArray()
        } catch (_: Exception) {
            return false
        }

        // --- update subject fields ---
        subject.categoryId = category(categoryNum)
        subject.price = price
        // A subject currently marked daily or special free keeps its showAfter, so the remote
        // value does not override that cycle.
        if (!subject.isDailyFree && !subject.isSpecialFree) {
            subject.showAfter = showAfter
        }
        // Example: data "a/b" gives "a/b.jpg" and "a/b-banner.jpg".
        subject.coverUri = "$dataPath.jpg"
        subject.bannerUri = "$dataPath-banner.jpg"

        // --- invalidate thumbnails ---
        subject.coverPath?.let {
            // The file is deleted, the loader cache evicted and the path cleared so the image is
            // rebuilt.
            File(it).delete()
            ImageLoader.removeCache(it)
            subject.coverPath = null
        }
        subject.bannerPath?.let {
            File(it).delete()
            ImageLoader.removeCache(it)
            subject.bannerPath = null
        }
        subject.topPath?.let {
            File(it).delete()
            ImageLoader.removeCache(it)
            subject.topPath = null
        }

        // --- add pictures if size grew ---
        val currentCount = subject.count
        // Only pages after the stored count are added. Example: count 3 and size 5 insert pages 4
        // and 5. A smaller size adds nothing.
        if (currentCount < size) {
            var pageIndex = currentCount + 1
            if (pageIndex <= size) {
                val dao = PictureRepository()
                while (true) {
                    val picture = Picture()
                    val pngPath: String
                    val jpgPath: String
                    // Pages below 10 are zero padded. Example: page 4 gives "data04.png" and page
                    // 12 gives "data12.png".
                    if (pageIndex < 10) {
                        pngPath = "${dataPath}0${pageIndex}.png"
                        jpgPath = "${dataPath}0${pageIndex}.jpg"
                    } else {
                        pngPath = "${dataPath}$pageIndex.png"
                        jpgPath = "${dataPath}$pageIndex.jpg"
                    }
                    picture.pixelsUri = pngPath
                    picture.srcUri = jpgPath
                    picture.state = Picture.DOWNLOADED
                    picture.subjectId = subject.id!!
                    // Example: number 4, page 2 gives number 4002. Keys stay distinct between
                    // subjects while a subject has fewer than 1000 pages.
                    picture.number = pageIndex + (subject.number * 1000)
                    picture.pos = pageIndex - 1
                    // The first page starts unlocked while the trial level is below 16.
                    if (EnvUtils.getTrialLevel() < 16 && pageIndex == 1) {
                        picture.unlock()
                    }
                    // The new row id is what an existing work is compared with and moved to.
                    val pictureId = dao.insert(picture)

                    // An existing work for this picture number whose picture got a new row is
                    // re-pointed to it, and its progress is cleared. A pending daily or special
                    // free then restarts and shows from the current offset.
                    if (workMap.containsKey(picture.number)) {
                        val work = workMap[picture.number]
                        if (work != null && work.picId != pictureId) {
                            work.clearProgress()
                            work.picId = pictureId
                            WorkRepository().update(work)
                            if (subject.isDailyFree && !subject.isDailyFreeUsed) {
                                subject.resetDailyFree()
                                subject.showAfter = UserManager.offset
                            }
                            if (subject.isSpecialFree && !subject.isSpecialFreeUsed) {
                                subject.resetSpecialFree()
                                subject.showAfter = UserManager.offset
                            }
                        }
                    }
                    // The loop ends on the page equal to size, so pages are inserted from
                    // pageIndex through size.
                    if (pageIndex == size) {
                        break
                    }
                    pageIndex++
                }
            }
        }

        // --- update lock statuses ---
        val removeSet = IntArray(removeArray.length()) { removeArray.optInt(it) }
        // Remove entries are 1-based page numbers, compared with pos + 1. Example: remove [2]
        // marks the picture at pos 1 as removed, and a removed picture missing from the list is
        // restored.
        val pictureDao = PictureRepository()
        for (pic in pictureDao.getBySubjectId(subject.id!!, true)) {
            // Only pictures whose removed state differs from the list are toggled and written
            // back.
            if (pic.isRemoved != removeSet.contains(pic.pos + 1)) {
                pic.isRemoved = !pic.isRemoved
                if (pic.isRemoved) {
                    subject.markRemoved(pic.pos)
                } else {
                    subject.unmarkRemoved(pic.pos)
                }
                pictureDao.update(pic)
            }
        }

        repository.update(subject)
        return true
    }

    /**
     * Does nothing without a non-empty def array. Any parsing exception after that is swallowed,
     * so the steps before it stay written.
     */
    private fun applyDefaultAndSpecial(json: JSONObject) {
        val defArray = json.optJSONArray("def") ?: return
        if (defArray.length() <= 0) {
            return
        }

        try {
            //默认
            val defValue = StringBuffer()
            // The def numbers are joined with commas. Example: [3,7,9] gives "3,7,9".
            defValue.append(defArray.getInt(0))
            var index = 1
            val size = defArray.length()
            if (index < size) {
                while (true) {
                    defValue.append(',').append(defArray.getInt(index))
                    if (++index >= size) {
                        break
                    }
                }
            }
            val chosenDao = ChosenRepository()
            chosenDao.createTableIfNeeded()
            var chosen: Chosen? = chosenDao.findChosen()
            // With no stored default row, a new one spans start -1 to Int.MAX_VALUE.
            if (chosen == null) {
                chosen = Chosen()
                chosen.start = -1
                chosen.end = Int.MAX_VALUE
            }
            chosen.setThemes(defValue.toString())
            val chosenId = chosen.id
            // An id of null or 0 means the row is not stored yet, so it is inserted; otherwise the
            // existing row is updated.
            if (chosenId == null || chosenId == 0L) {
                chosenDao.insert(chosen)
            } else {
                chosenDao.update(chosen)
            }

            // getJSONArray throws when special is missing. The empty catch below absorbs it, so
            // the default row saved above is kept.
            val specialArray = json.getJSONArray("special")
            val specialCount = specialArray.length()
            if (specialCount <= 0) {
                return
            }
            var specialIndex = 0
            while (true) {
                // A special entry is stored only when it has an interval with start below end and
                // a non-empty themes array; any other entry is skipped.
                val special = specialArray.optJSONObject(specialIndex)
                if (special != null) {
                    val interval = special.optJSONArray("interval")
                    if (interval != null) {
                        val themeArray = special.optJSONArray("themes")
                        if (themeArray != null && themeArray.length() > 0) {
                            val start = interval.optInt(0)
                            val end = interval.optInt(1)
                            if (start < end) {
                                val specialThemes = StringBuffer()
                                specialThemes.append(themeArray.getInt(0))
                                var themeIndex = 1
                                val themeCount = themeArray.length()
                                if (themeIndex < themeCount) {
                                    while (true) {
                                        specialThemes.append(',').append(themeArray.getInt(themeIndex))
                                        if (++themeIndex >= themeCount) {
                                            break
                                        }
                                    }
                                }
                                val specialChosen = Chosen()
                                specialChosen.start = start
                                specialChosen.end = end
                                specialChosen.setThemes(specialThemes.toString())
                                ChosenRepository().insert(specialChosen)
                            }
                        }
                    }
                }
                if (++specialIndex >= specialCount) {
                    return
                }
            }
        } catch (_: Exception) {
        }
    }

    // Imports one subject entry with its pictures; returns true when the subject is already due to show.
    private fun applyTheme(
        subjectMap: HashMap<Int, BooleanArray>,
        number: String, json: JSONObject,
        categoryJson: JSONObject, workMap: HashMap<Int, Work>, categoryIdByNumber: HashMap<Int, Long>,
        isTheme: Boolean = false, isFollow: Boolean = false
    ): Boolean {
        // refresh becomes the return value and is set only from the showAfter check further down.
        var refresh = false
        val repository = SubjectRepository()
        val pictureDao = PictureRepository()
        var subject: Subject? = null
        // A known subject whose first flag is true is skipped entirely and reports no refresh.
        if (subjectMap.containsKey(number.toInt())) {
            val values = subjectMap[number.toInt()]
            if (values != null && values[0]) {
                return false
            }
            subject = repository.findByNumber(number.toInt())
        }
        // An entry without an object or without a data path is skipped before anything is written.
        val subjectJson = json.optJSONObject(number) ?: return false
        val data = subjectJson.optString("data", null) ?: return false

        // A completed subject keeps its stored fields; only the picture loop below runs for it.
        if (subject == null || !subject.isCompleted) {
            try {
                val categoryNum = subjectJson.optInt("category", 12)
                // This uses the same cached lookup and insert as applySubject's category helper,
                // and fills the same shared map.
                val categoryId = categoryIdByNumber[categoryNum] ?: run {
                    val category = Category()
                    category.number = categoryNum
                    category.iconUri = categoryJson.optString(categoryNum.toString(), "")
                    if (categoryNum != 0 && category.iconUri.isEmpty()) {
                        category.state = Category.HIDDEN
                    } else if (categoryNum == 0) {
                        category.state = Category.HIDDEN
                    }
                    val value = CategoryRepository().insert(category)
                    categoryIdByNumber[categoryNum] = value
                    value
                }
                if (subject == null) {
                    subject = Subject()
                }
                subject.number = number.toInt()
                subject.categoryId = categoryId
                // A size of 0 ends the import before a new subject is inserted.
                subject.count = subjectJson.optInt("size")
                if (subject.count == 0) {
                    return false
                }
                subject.coverUri = "$data.jpg"
                subject.bannerUri = "$data-banner.jpg"
                // getInt throws when price is missing, and the catch below turns that into a false
                // result.
                subject.price = subjectJson.getInt("price")
                // A theme with a nonzero unlock time gets extra state bits and shows from the
                // current offset. Without one, it gets the THEME bit and showAfter 0, so it shows
                // at once.
                if (isTheme) {
                    if (subject.unlockTime != 0L) {
                        subject.state = subject.state or 0x60
                        subject.showAfter = UserManager.offset
                    } else {
                        subject.state = subject.state or Subject.THEME
                        subject.showAfter = 0
                    }
                } else if (isFollow) {
                    // Follow entries follow the same rule as themes, with their own bits.
                    if (subject.unlockTime != 0L) {
                        subject.state = subject.state or 0x300
                        subject.showAfter = UserManager.offset
                    } else {
                        subject.state = subject.state or Subject.FOLLOW
                        subject.showAfter = 0
                    }
                } else {
                    subject.showAfter = subjectJson.optInt("showAfter", 0)
                }
                subject.updateStatus()
                // A state still 0 after updateStatus is given a default bit set.
                if (subject.state == 0) {
                    subject.state = subject.state or 0x801
                }
                // A new subject is inserted and then reloaded, so that its id is set before
                // picture rows point to it.
                if (subject.id == null || subject.id == 0L) {
                    val id = repository.insert(subject)
                    subject = repository.findById(id)
                    if (subject == null) {
                        return false
                    }
                }
            } catch (_: Exception) {
                return false
            }
        }
        if (subject == null) {
            return false
        }
        val size = subject.count
        // Example: with offset 10, a showAfter of 0 or 10 makes this call return true. Resets in
        // the loop below only set showAfter to the offset, which still counts as due.
        if (subject.showAfter <= UserManager.offset) {
            refresh = true
        }
        // Picture rows for every page from 1 to size are inserted on each call, including calls
        // for subjects that are already stored.
        if (1 <= size) {
            var index = 1
            while (true) {
                val serial = index++
                val picture = Picture()
                val pngPath: String
                val jpgPath: String
                if (serial < 10) {
                    pngPath = "${data}0${serial}.png"
                    jpgPath = "${data}0${serial}.jpg"
                } else {
                    pngPath = "${data}$serial.png"
                    jpgPath = "${data}$serial.jpg"
                }
                picture.pixelsUri = pngPath
                picture.srcUri = jpgPath
                picture.state = Picture.DOWNLOADED
                picture.subjectId = subject.id!!
                // This uses the same numbering as applySubject, so works in workMap match pictures
                // of either path.
                picture.number = serial + (subject.number * 1000)
                picture.pos = serial - 1
                if (EnvUtils.getTrialLevel() < 16 && serial == 1) {
                    picture.unlock()
                }
                val pictureId = pictureDao.insert(picture)

                // Works are matched here the same way as in applySubject.
                if (workMap.containsKey(picture.number)) {
                    val work = workMap[picture.number]
                    if (work != null && work.picId != pictureId) {
                        work.clearProgress()
                        work.picId = pictureId
                        WorkRepository().update(work)
                        if (subject.isDailyFree && !subject.isDailyFreeUsed) {
                            subject.resetDailyFree()
                            subject.showAfter = UserManager.offset
                        }
                        if (subject.isSpecialFree && !subject.isSpecialFreeUsed) {
                            subject.resetSpecialFree()
                            subject.showAfter = UserManager.offset
                        }
                    }
                }
                if (serial == size) {
                    break
                }
            }
        }
        subject.normalizeFlags()
        repository.update(subject)
        return refresh
    }

    /**
     * This is the public entry. The check runs on the pool, so network and database work stay off
     * the caller's thread.
     */
    fun checkUpdates(listenerRef: WeakReference<UpdateListener>) {
        PriorityThreadPool.post({ checkAndUpdate(listenerRef) }, Priority.FIREBASE_TASK)
    }
}
