package com.ixtafen.notifier

/**
 * Told of the changes to a NotifyList, on the main thread.
 */
interface NotifyListener<T> {
    fun onInsert(index: Int, element: T)
    /**
     * count elements were inserted starting at index.
     */
    fun onInsertAll(index: Int, count: Int)
    fun onSet(index: Int, element: T)
    fun onRemoveAt(index: Int)
    fun onMove(from: Int, to: Int)
    fun onFilled()
    fun onEmptied()
    fun onDataChanged()
}
