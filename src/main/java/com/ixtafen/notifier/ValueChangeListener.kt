package com.ixtafen.notifier

/**
 * Told that a value changed: what changed, a tag saying which value it is, and any extras.
 */
interface ValueChangeListener<T> {
    /**
     * extras may be empty and may hold nulls.
     */
    fun onValueChange(what: T, tag: Any, vararg extras: Any?)
}
