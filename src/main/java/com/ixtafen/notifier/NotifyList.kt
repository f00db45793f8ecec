/*
 * An ArrayList that reports its changes to registered NotifyListener objects. Each mutating
 * override records the index and whether the list was empty, makes the change, then posts
 * callbacks to the main thread through notifyListeners. Listeners therefore hear of a change only
 * after the call has returned, possibly after further changes. onFilled follows a change to a list
 * that was empty beforehand, and onEmptied follows a removal that leaves it empty.
 */
package com.ixtafen.notifier

open class NotifyList<T> : ArrayList<T>() {
    private val listeners = HashSet<NotifyListener<T>>()

    fun addListener(listener: NotifyListener<T>) {
        listeners.add(listener)
    }

    /**
     * Adds without any callback and discards any exception the add throws.
     */
    fun addWithoutNotify(element: T) {
        try {
            super.add(element)
        } catch (e: Exception) {
        }
    }

    override fun add(element: T): Boolean {
        val isEmpty = isEmpty()
        // The size before adding is the index the new element lands at, for example 3 for a list
        // of three.
        val size = size
        val result = super.add(element)
        notifyListeners {
            onInsert(size, element)
            if (isEmpty) onFilled()
        }
        return result
    }

    override fun add(index: Int, element: T) {
        val isEmpty = isEmpty()
        super.add(index, element)
        notifyListeners {
            onInsert(index, element)
            if (isEmpty) onFilled()
        }
    }

    override fun remove(element: T): Boolean {
        // Only the first equal element is removed, so its index is what listeners receive. An
        // absent element returns false with no callback.
        val index = super.indexOf(element)
        if (index < 0) return false
        val result = super.remove(element)
        if (result) {
            val isEmpty = isEmpty()
            notifyListeners {
                onRemoveAt(index)
                if (isEmpty) onEmptied()
            }
        }
        return result
    }

    override fun set(index: Int, element: T): T {
        val isEmpty = isEmpty()
        val oldOne = get(index)
        // When the same instance is already at that index, the backing store is left alone and
        // that instance is returned, yet onSet is still sent.
        val newOne = if (oldOne === element) element else {
            super.set(index, element)
        }
        notifyListeners {
            onSet(index, element)
            if (isEmpty) onFilled()
        }
        return newOne
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        // An empty collection returns false and sends nothing.
        if (elements.isEmpty()) return false
        val isEmpty = isEmpty()
        val result = super.addAll(index, elements)
        if (result) {
            notifyListeners {
                onInsertAll(index, elements.size)
                if (isEmpty) onFilled()
            }
        }
        return result
    }

    override fun addAll(elements: Collection<T>): Boolean {
        if (elements.isEmpty()) return false
        val isEmpty = isEmpty()
        val size = size
        val result = super.addAll(elements)
        if (result) {
            notifyListeners {
                onInsertAll(size, elements.size)
                if (isEmpty) onFilled()
            }
        }
        return result
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        val result = super.removeAt(index)
        // Emptiness is checked after the removal, so removing the last element sends onEmptied.
        val isEmpty = isEmpty()
        notifyListeners {
            onRemoveAt(index)
            if (isEmpty) onEmptied()
        }
        return result
    }

    /**
     * Listeners receive onInsert and onRemoveAt from the inner calls and then onMove; a given
     * replacement takes the moved element's place.
     */
    fun move(from: Int, to: Int, replacement: T? = null) {
        // Equal indices return with no change and no callbacks.
        if (from == to) return
        // The to index refers to the list after the removal: for [a, b, c], move(0, 2) gives [b,
        // c] and then [b, c, a].
        val oldOne = removeAt(from)
        add(to, replacement ?: oldOne)
        notifyListeners {
            onMove(from, to)
        }
    }

    fun notifyAllData() {
        notifyListeners {
            onDataChanged()
        }
    }

    private fun notifyListeners(call: (NotifyListener<T>).() -> Unit) {
        if (listeners.isEmpty()) return
        // Callbacks reach only listeners registered now that are still registered when the posted
        // block runs.
        val snapshot = HashSet<NotifyListener<T>>()
        snapshot.addAll(listeners)
        MainThreadPoster.post {
            snapshot.forEach {
                if (listeners.contains(it)) {
                    call(it)
                }
            }
        }
    }

    fun hasListener(listener: NotifyListener<T>) = listeners.contains(listener)

    fun removeListener(listener: NotifyListener<T>) {
        listeners.remove(listener)
    }

    protected fun hasListeners() = listeners.isNotEmpty()
}
