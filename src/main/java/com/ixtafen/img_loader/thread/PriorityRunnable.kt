/*
 * Wraps a Runnable with a priority and its creation time so that a priority queue can order it.
 * The ordering itself comes from comparePriority.
 */
package com.ixtafen.img_loader.thread

class PriorityRunnable(
        private val priority: Priority,
        private val runnable: Runnable
) : Runnable {
    private val createdTime = System.currentTimeMillis()

    override fun run() {
        runnable.run()
    }

    /**
     * A negative result puts this task first. The higher priority value wins: 5 against 2 gives 2
     * - 5 = -3. On a tie, order true runs the oldest task first and false the newest. Any
     * non-PriorityRunnable is placed after this one.
     */
    fun comparePriority(o: Any) = if (o is PriorityRunnable) {
        if (o.priority != priority) {
            o.priority.value - priority.value
        } else {
            if (priority.order)
                (createdTime - o.createdTime).toInt() else
                (o.createdTime - createdTime).toInt()
        }
    } else {
        -1
    }
}
