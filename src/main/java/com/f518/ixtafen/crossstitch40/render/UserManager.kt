/*
 * Keeps one in-memory copy of the stored User and routes every balance change through it. loadUser
 * fills that cache on first use or after reset. When the database has no user, it creates a
 * default record. It then reconciles the record's start day with CoinPrefs and recomputes offset.
 * Each add or remove call changes the cached record, moves the matching change counter by the same
 * amount, notifies listeners and writes the record back through saveUser. Coins are the exception:
 * they notify through DialogTracker after the save instead of through a notifier of their own.
 * Every mutator returns false only when no user could be loaded.
 */
package com.f518.ixtafen.crossstitch40.render

import com.ixtafen.notifier.CallNotifier
import com.ixtafen.notifier.ValueChangeListener
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.data.entity.User
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import kotlin.math.min

object UserManager {

    private var loaded = false

    /**
     * Starting coin balance for a new user: 500 when AppConfig.featureOn is set, otherwise 2000.
     */
    private val defaultCoins = let {
        if (AppConfig.featureOn) 500 else 2000
    }

    private val defaultBombs = let {
        if (AppConfig.featureOn) 30 else 3
    }

    /**
     * Days between the reconciled start day and today. It is recomputed only when loadUser refills
     * an empty cache, so it keeps its value until the next reset.
     */
    var offset = 0

    fun getBombs(): Int {
        return loadUser()?.bombs ?: 0
    }

    /**
     * Receives the new bomb count after every add or remove, passed together with the notifier
     * itself.
     */
    val bombsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addBombs(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.bombs += count
        // The change counter moves by the same amount as the balance, so adding 3 and then
        // removing 1 raises each of them by 2.
        user.bombsChange += count
        // Listeners hear the new value before the record is saved.
        bombsNotifier.dispatch { onValueChange(user.bombs, bombsNotifier) }
        saveUser(user)
        return true
    }

    fun removeBomb(): Boolean {
        val user = loadUser() ?: return false
        // Always takes exactly one, with no clamp against the current count, unlike removeCoins.
        user.bombs--
        user.bombsChange--
        bombsNotifier.dispatch { onValueChange(user.bombs, bombsNotifier) }
        saveUser(user)
        return true
    }

    val shieldsNotifier = CallNotifier<ValueChangeListener<Int>>()

    /** Shields held. */
    fun getShields(): Int {
        return loadUser()?.shields ?: 0
    }

    fun addShields(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.shields += count
        user.shieldsChange += count
        shieldsNotifier.dispatch { onValueChange(user.shields, shieldsNotifier) }

        saveUser(user)
        return true
    }

    fun removeShield(): Boolean {
        val user = loadUser() ?: return false
        user.shields--
        user.shieldsChange--
        shieldsNotifier.dispatch { onValueChange(user.shields, shieldsNotifier) }
        saveUser(user)
        return true
    }

    /**
     * Dropping the cache makes loadUser reread the database, run the start-day reconciliation
     * again and recompute offset, which the next line does at once.
     */
    fun reset() {
        currentUser = null
        loadUser()
    }

    fun getClears(): Int {
        return loadUser()?.clears ?: 0
    }

    val clearsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addClears(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.clears += count
        user.clearsChange += count
        clearsNotifier.dispatch { onValueChange(user.clears, clearsNotifier) }
        saveUser(user)
        return true
    }

    fun removeClear(): Boolean {
        val user = loadUser() ?: return false
        user.clears--
        user.clearsChange--
        clearsNotifier.dispatch { onValueChange(user.clears, clearsNotifier) }
        saveUser(user)
        return true
    }

    fun getCoins(): Int {
        return loadUser()?.coins ?: 0
    }

    fun addCoins(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.coins += count
        user.coinsChange += count
        saveUser(user)
        // Coins have no notifier field here; dialogs are told through DialogTracker after the
        // save.
        DialogTracker.notifier().dispatch { onCoinsChange() }
        return true
    }

    fun removeCoins(count: Int): Boolean {
        val user = loadUser() ?: return false
        // Clamps to the current balance so coins never go below zero; a request of 50 against 30
        // removes 30.
        val realCount = min(count, user.coins)
        user.coins -= realCount
        user.coinsChange -= realCount
        saveUser(user)
        DialogTracker.notifier().dispatch { onCoinsChange() }
        return true
    }

    /** Spends coins only when the balance covers them; false leaves the balance as it was. */
    fun spendCoins(count: Int): Boolean = getCoins() >= count && removeCoins(count)

    fun getBuckets(): Int {
        return loadUser()?.buckets ?: 0
    }

    fun addBuckets(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.buckets += count
        user.bucketsChange += count
        bucketsNotifier.dispatch { onValueChange(user.buckets, bucketsNotifier) }
        saveUser(user)
        return true
    }

    fun removeBucket(): Boolean {
        val user = loadUser() ?: return false
        user.buckets--
        user.bucketsChange--
        bucketsNotifier.dispatch { onValueChange(user.buckets, bucketsNotifier) }
        saveUser(user)
        return true
    }

    val bucketsNotifier = CallNotifier<ValueChangeListener<Int>>()
    fun getImports(): Int {
        return loadUser()?.imports ?: 0
    }

    fun addImports(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.imports += count
        user.importsChange += count
        importsNotifier.dispatch { onValueChange(user.imports, importsNotifier) }
        saveUser(user)
        return true
    }

    fun removeImport(): Boolean {
        val user = loadUser() ?: return false
        user.imports--
        user.importsChange--
        importsNotifier.dispatch { onValueChange(user.imports, importsNotifier) }
        saveUser(user)
        return true
    }

    val importsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun loadUser(): User? {
        val currentUser = currentUser
        if (currentUser == null) {
            loaded = false
            // This is read before any default user is created, so a new record takes this value as
            // createDate and the comparison below finds both days equal.
            val prefStartDay = CoinPrefs.startDayPref.get()
            val dao = UserDaoImpl()
            var user = dao.findUser()
            if (user == null) {
                user = createDefaultUser(prefStartDay)
            }
            this.currentUser = user

            // Reconcile the start day kept in preferences with the stored user record
            val userStartDay = user?.createDate ?: CoinPrefs.today()
            // Takes the earlier of the two start days; when they match or either side is zero,
            // the stored user value wins unchanged. For example, stored 120 and preferences 90
            // rewrites the user to 90 and returns 90.
            val startDay = if (userStartDay == prefStartDay || userStartDay == 0 || prefStartDay == 0) {
                userStartDay
            } else if (userStartDay < prefStartDay) {
                CoinPrefs.startDayPref.set(userStartDay)
                userStartDay
            } else {
                user?.let {
                    // Marks the record updated and writes it straight through the local dao rather
                    // than through saveUser.
                    it.markUpdated()
                    it.createDate = prefStartDay
                    dao.update(it)
                }
                prefStartDay
            }
            // Days from the reconciled start day to today, e.g. today 100 against a start day 90
            // gives 10.
            offset = CoinPrefs.today() - startDay
        }
        return this.currentUser
    }

    /**
     * Builds the starting inventory, inserts it, and reads it back by the returned id, so the
     * cached copy is whatever findById returns for that row.
     */
    private fun createDefaultUser(startDay: Int): User? {
        val user = User()
        user.tips = 7
        user.coins = defaultCoins
        user.buckets = 5
        user.shields = 3
        user.imports = 1
        user.clears = 5
        user.bombs = defaultBombs
        user.createDate = startDay
        user.photoUri = "default_portrait.png"
        val dao = UserDaoImpl()
        val id = dao.insert(user)
        return dao.findById(id)
    }

    /**
     * Every mutator ends here, with the record marked updated before it is written.
     */
    private fun saveUser(user: User) {
        user.markUpdated()
        UserDaoImpl().update(user)
    }

    /**
     * Cache of the loaded user; null means the next loadUser call goes to the database.
     */
    private var currentUser: User? = null
}
