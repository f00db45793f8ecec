package com.f518.ixtafen.crossstitch40.render

import com.ixtafen.notifier.CallNotifier
import com.ixtafen.notifier.ValueChangeListener
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.data.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.data.entity.User
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import kotlin.math.min

/**
 * Holds one cached user record for the process; every getter and mutator goes through loadUser, so
 * the record is read from the database once and then reused until reset clears it.
 */
object UserManager {

    private var loaded = false

    private val defaultStock = let {
        if (AppConfig.featureOn) 500 else 2000
    }

    private val defaultCount = let {
        if (AppConfig.featureOn) 30 else 3
    }

    var offset = 0

    fun getCoins(): Int {
        return loadUser()?.bombs ?: 0
    }

    val coinsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addCoins(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.bombs += count
        user.bombsChange += count
        // Listeners see the new value before it is written to the database.
        coinsNotifier.dispatch { onValueChange(user.bombs, coinsNotifier) }
        saveUser(user)
        return true
    }

    fun removeCoins(): Boolean {
        val user = loadUser() ?: return false
        // No lower bound is checked, so the balance can go negative.
        user.bombs--
        user.bombsChange--
        coinsNotifier.dispatch { onValueChange(user.bombs, coinsNotifier) }
        saveUser(user)
        return true
    }

    val expNotifier = CallNotifier<ValueChangeListener<Int>>()

    /** Shields held. */
    fun getExp(): Int {
        return loadUser()?.shields ?: 0
    }

    fun addExp(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.shields += count
        user.shieldsChange += count
        expNotifier.dispatch { onValueChange(user.shields, expNotifier) }

        saveUser(user)
        return true
    }

    fun removeExp(): Boolean {
        val user = loadUser() ?: return false
        user.shields--
        user.shieldsChange--
        expNotifier.dispatch { onValueChange(user.shields, expNotifier) }
        saveUser(user)
        return true
    }

    fun reset() {
        // Dropping the cache forces the next load to read the database and reconcile coins again.
        currentUser = null
        loadUser()
    }

    fun getHearts(): Int {
        return loadUser()?.clears ?: 0
    }

    val heartsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addHearts(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.clears += count
        user.clearsChange += count
        heartsNotifier.dispatch { onValueChange(user.clears, heartsNotifier) }
        saveUser(user)
        return true
    }

    fun removeHearts(): Boolean {
        val user = loadUser() ?: return false
        user.clears--
        user.clearsChange--
        heartsNotifier.dispatch { onValueChange(user.clears, heartsNotifier) }
        saveUser(user)
        return true
    }

    fun getPoints(): Int {
        return loadUser()?.coins ?: 0
    }

    fun addPoints(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.coins += count
        user.coinsChange += count
        saveUser(user)
        DialogTracker.notifier().dispatch { onCoinsChange() }
        return true
    }

    fun removeTickets(count: Int): Boolean {
        val user = loadUser() ?: return false
        // Clamps to the current balance so points never go below zero; a request of 50 against 30
        // removes 30.
        val realCount = min(count, user.coins)
        user.coins -= realCount
        user.coinsChange -= realCount
        saveUser(user)
        DialogTracker.notifier().dispatch { onCoinsChange() }
        return true
    }

    /** Spends points only when the balance covers them; false leaves the balance as it was. */
    fun spendCoins(count: Int): Boolean = getPoints() >= count && removeTickets(count)

    fun getTickets(): Int {
        return loadUser()?.buckets ?: 0
    }

    fun addTickets(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.buckets += count
        user.bucketsChange += count
        ticketsNotifier.dispatch { onValueChange(user.buckets, ticketsNotifier) }
        saveUser(user)
        return true
    }

    fun removeTicket(): Boolean {
        val user = loadUser() ?: return false
        user.buckets--
        user.bucketsChange--
        ticketsNotifier.dispatch { onValueChange(user.buckets, ticketsNotifier) }
        saveUser(user)
        return true
    }

    val ticketsNotifier = CallNotifier<ValueChangeListener<Int>>()
    fun getBonus(): Int {
        return loadUser()?.imports ?: 0
    }

    fun addBonus(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.imports += count
        user.importsChange += count
        bonusNotifier.dispatch { onValueChange(user.imports, bonusNotifier) }
        saveUser(user)
        return true
    }

    fun removeBonus(): Boolean {
        val user = loadUser() ?: return false
        user.imports--
        user.importsChange--
        bonusNotifier.dispatch { onValueChange(user.imports, bonusNotifier) }
        saveUser(user)
        return true
    }

    val bonusNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun loadUser(): User? {
        val currentUser = currentUser
        if (currentUser == null) {
            // The flag is cleared here and never set again in this object.
            loaded = false
            val spCoins = CoinPrefs.startDayPref.get()
            val dao = UserDaoImpl()
            var user = dao.findUser()
            if (user == null) {
                // Runs only when the database holds no user, so defaults are written once per
                // empty database.
                user = createDefaultUser(spCoins)
            }
            this.currentUser = user

            // Reconcile the coin count kept in preferences with the stored user record
            val coins = user?.createDate ?: CoinPrefs.today()
            // Takes the smaller of the two coin counts; when they match or either side is zero,
            // the stored user value wins unchanged. For example, stored 120 and preferences 90
            // rewrites the user to 90 and returns 90.
            val finalCoins = if (coins == spCoins || coins == 0 || spCoins == 0) {
                coins
            } else if (coins < spCoins) {
                CoinPrefs.startDayPref.set(coins)
                coins
            } else {
                user?.let {
                    it.markUpdated()
                    it.createDate = spCoins
                    dao.update(it)
                }
                spCoins
            }
            // Gap between the separately stored coin total and the reconciled value, e.g. stored
            // 100 against a final 90 gives 10.
            offset = CoinPrefs.today() - finalCoins
        }
        return this.currentUser
    }

    private fun createDefaultUser(spCoins: Int): User? {
        val user = User()
        user.tips = 7
        user.coins = defaultStock
        user.buckets = 5
        user.shields = 3
        user.imports = 1
        user.clears = 5
        user.bombs = defaultCount
        user.createDate = spCoins
        user.photoUri = "default_portrait.png"
        val dao = UserDaoImpl()
        // Reads the row back by its new id so the cached copy carries what the database assigned.
        val id = dao.insert(user)
        return dao.findById(id)
    }

    private fun saveUser(user: User) {
        user.markUpdated()
        UserDaoImpl().update(user)
    }

    private var currentUser: User? = null
}
