package com.f518.ixtafen.crossstitch40.widget

/** The list every query returns: an ArrayList whose opt gives null for an index out of range. */
class OptList<T>() : ArrayList<T>() {
    constructor(items: Collection<T>) : this() {
        addAll(items)
    }

    /**
     * A negative or too-large index gives null instead of throwing.
     */
    fun opt(index: Int): T? = if (index in indices) get(index) else null
}
