package com.f518.ixtafen.crossstitch40.data.dao

import com.f518.ixtafen.crossstitch40.App
import com.f518.ixtafen.crossstitch40.data.entity.User
import com.f518.ixtafen.crossstitch40.database.dao.UserDao

/** The player's row (t_user); used through render.UserManager. */
class UserDaoImpl {
    /**
     * The session is read from App on each call.
     */
    private val dao: UserDao get() = App.instance.daoSession.userDao

    /** The first user, if any. */
    fun findUser(): User? = dao.queryBuilder().limit(1).unique()

    fun insert(user: User): Long = dao.insert(user)

    fun findById(id: Long): User? = dao.load(id)

    fun update(user: User) = dao.update(user)
}
