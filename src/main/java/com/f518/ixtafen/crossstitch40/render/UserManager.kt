package com.f518.ixtafen.crossstitch40.render

import com.ixtafen.notifier.CallNotifier
import com.ixtafen.notifier.ValueChangeListener
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.db.dao.UserDaoImpl
import com.f518.ixtafen.crossstitch40.db.entity.User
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
        return loadUser()?.coins ?: 0
    }

    val coinsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addCoins(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.coins += count
        user.totalCoins += count
        // Listeners see the new value before it is written to the database.
        coinsNotifier.dispatch { it.onValueChange(user.coins, coinsNotifier) }
        saveUser(user)
        return true
    }

    fun removeCoins(): Boolean {
        val user = loadUser() ?: return false
        // No lower bound is checked, so the balance can go negative.
        user.coins--
        user.totalCoins--
        coinsNotifier.dispatch { it.onValueChange(user.coins, coinsNotifier) }
        saveUser(user)
        return true
    }

    val expNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addExp(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.exp += count
        user.totalExp += count
        expNotifier.dispatch { it.onValueChange(user.exp, expNotifier) }

        saveUser(user)
        return true
    }

    fun reset() {
        // Dropping the cache forces the next load to read the database and reconcile coins again.
        currentUser = null
        loadUser()
    }

    fun getHearts(): Int {
        return loadUser()?.hearts ?: 0
    }

    val heartsNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun addHearts(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.hearts += count
        user.totalHearts += count
        heartsNotifier.dispatch { it.onValueChange(user.hearts, heartsNotifier) }
        saveUser(user)
        return true
    }

    fun removeHearts(): Boolean {
        val user = loadUser() ?: return false
        user.hearts--
        user.totalHearts--
        heartsNotifier.dispatch { it.onValueChange(user.hearts, heartsNotifier) }
        saveUser(user)
        return true
    }

    fun getPoints(): Int {
        return loadUser()?.points ?: 0
    }

    fun addPoints(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.points += count
        user.totalPoints += count
        saveUser(user)
        DialogTracker.notifier().dispatch { it.onCoinsChange() }
        return true
    }

    fun removeTickets(count: Int): Boolean {
        val user = loadUser() ?: return false
        // Clamps to the current balance so points never go below zero; a request of 50 against 30
        // removes 30.
        val realCount = min(count, user.points)
        user.points -= realCount
        user.totalPoints -= realCount
        saveUser(user)
        DialogTracker.notifier().dispatch { it.onCoinsChange() }
        return true
    }

    fun getTickets(): Int {
        return loadUser()?.tickets ?: 0
    }

    fun addTickets(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.tickets += count
        user.totalTickets += count
        ticketsNotifier.dispatch { it.onValueChange(user.tickets, ticketsNotifier) }
        saveUser(user)
        return true
    }

    fun removeTicket(): Boolean {
        val user = loadUser() ?: return false
        user.tickets--
        user.totalTickets--
        ticketsNotifier.dispatch { it.onValueChange(user.tickets, ticketsNotifier) }
        saveUser(user)
        return true
    }

    val ticketsNotifier = CallNotifier<ValueChangeListener<Int>>()
    fun getBonus(): Int {
        return loadUser()?.bonus ?: 0
    }

    fun addBonus(count: Int): Boolean {
        val user = loadUser() ?: return false
        user.bonus += count
        user.totalBonus += count
        saveUser(user)
        return true
    }

    fun removeBonus(): Boolean {
        val user = loadUser() ?: return false
        user.bonus--
        user.totalBonus--
        saveUser(user)
        return true
    }

    val bonusNotifier = CallNotifier<ValueChangeListener<Int>>()

    fun loadUser(): User? {
        val currentUser = currentUser
        if (currentUser == null) {
            // The flag is cleared here and never set again in this object.
            loaded = false
            val spCoins = CoinPrefs.coinsPref().get()
            val dao = UserDaoImpl()
            var user = dao.findUser()
            if (user == null) {
                // Runs only when the database holds no user, so defaults are written once per
                // empty database.
                user = createDefaultUser(spCoins)
            }
            this.currentUser = user

            // Reconcile the coin count kept in preferences with the stored user record
            val coins = user?.steal ?: CoinPrefs.storedCoins()
            // Takes the smaller of the two coin counts; when they match or either side is zero,
            // the stored user value wins unchanged. For example, stored 120 and preferences 90
            // rewrites the user to 90 and returns 90.
            val finalCoins = if (coins == spCoins || coins == 0 || spCoins == 0) {
                coins
            } else if (coins < spCoins) {
                CoinPrefs.coinsPref().set(coins)
                coins
            } else {
                user?.let {
                    it.markUpdated()
                    it.steal = spCoins
                    dao.update(it)
                }
                spCoins
            }
            // Gap between the separately stored coin total and the reconciled value, e.g. stored
            // 100 against a final 90 gives 10.
            offset = CoinPrefs.storedCoins() - finalCoins
        }
        return this.currentUser
    }

    private fun createDefaultUser(spCoins: Int): User? {
        val user = User()
        user.stars = 7
        user.points = defaultStock
        user.tickets = 5
        user.exp = 3
        user.bonus = 1
        user.hearts = 5
        user.coins = defaultCount
        user.steal = spCoins
        user.avatar = "default_portrait.png"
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
