package com.f518.ixtafen.crossstitch40.data.dao

/** A store that takes new rows, giving back each one's id. */
interface Dao<T> {
    /**
     * Returns the row id. An implementation may update an existing row and return that row's id
     * instead.
     */
    fun insert(entity: T): Long
}
