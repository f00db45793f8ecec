/*
 * Orders queued tasks by delegating to PriorityRunnable, and places plain Runnables after wrapped
 * ones.
 */
package com.ixtafen.img_loader.thread

class PriorityTaskComparator : Comparator<Runnable> {
    override fun compare(o1: Runnable, o2: Runnable) =
        (o1 as? PriorityRunnable)?.comparePriority(o2) ?: ((o2 as? PriorityRunnable)?.let { 1 } ?: 0)
}
