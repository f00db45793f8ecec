/*
 * Runs tasks on two process-wide executors, each backed by a priority queue, so waiting work is
 * taken in PriorityRunnable order rather than arrival order. The companion's post methods wrap
 * each Runnable with a priority, RUN_NOW by default, and hand it to the single shared instance.
 * Both pools have fixed sizes derived from the processor count.
 */
package com.ixtafen.img_loader.thread

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PriorityThreadPool {
    private val primaryPool: ThreadPoolExecutor
    private val secondaryPool: ThreadPoolExecutor

    companion object {
        private val instance = PriorityThreadPool()

        fun post(runnable: Runnable, priority: Priority) {
            instance.submitPrimary(PriorityRunnable(priority, runnable))
        }

        fun post(runnable: Runnable) = post(runnable, Priority.RUN_NOW)

        fun postSecondary(runnable: Runnable, priority: Priority = Priority.RUN_NOW) {
            instance.submitSecondary(PriorityRunnable(priority, runnable))
        }
    }

    init {
        val count = Runtime.getRuntime().availableProcessors()

        // Capacity 128 is only the initial size. The queue grows without bound, so execute never
        // rejects for lack of space and neither pool grows past its core size.
        val primaryQueue = PriorityBlockingQueue<Runnable>(128, PriorityTaskComparator())
        val secondaryQueue = PriorityBlockingQueue<Runnable>(128, PriorityTaskComparator())
        // With 4 processors this gives 8 threads. Priority order only matters once every thread is
        // busy, because execute gives a new task straight to a fresh thread until the core size is
        // reached.
        primaryPool = ThreadPoolExecutor(
                count * 2, count * 2,
                10, TimeUnit.SECONDS,
                primaryQueue)

        // The same 4 processors give 5 threads here.
        secondaryPool = ThreadPoolExecutor(
                count + 1, count + 1,
                1, TimeUnit.SECONDS,
                secondaryQueue)
    }

    fun submitPrimary(runnable: PriorityRunnable) {
        // Once the pool is shut down, the task is dropped silently instead of being rejected.
        if (!primaryPool.isShutdown) primaryPool.execute(runnable)
    }

    fun submitSecondary(runnable: PriorityRunnable) {
        if (!secondaryPool.isShutdown) secondaryPool.execute(runnable)
    }
}
