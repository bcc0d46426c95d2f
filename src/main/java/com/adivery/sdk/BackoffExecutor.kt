/*
 * Delays each submitted task by an exponential backoff taken from a shared failure counter, plus
 * random jitter, and then runs it on a single worker thread that drains the shared executor queue.
 * The delay is fixed under the shared lock when the task is submitted, but the sleep happens on
 * the worker, so queued tasks also wait behind earlier tasks' delays.
 */
package com.adivery.sdk

import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.pow

internal class BackoffExecutor : ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, AppInitializer.executorQueue) {
    companion object {
        private fun runAfterDelay(sleepTime: Long, runnable: Runnable) {
            // An interruption only ends the sleep early; the runnable still runs afterwards.
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime)
                } catch (e: InterruptedException) {
                }
            }

            runnable.run()
        }
    }

    override fun execute(command: Runnable?) {
        // Null commands are dropped silently, and no delay is computed for them.
        if (command == null) {
            return
        }

        // Exponential backoff plus random jitter before the task runs
        val sleepTime = synchronized(AppInitializer.lock) {
            val backoff = if (AppInitializer.failureCount > 0) {
                // With failureCount 3 the backoff is 2^3 * 1000 = 8000 ms, plus jitter sized by
                // 8000; with 0 the jitter is sized by 1000.
                2.0.pow(AppInitializer.failureCount).toLong() * 1000
            } else {
                0L
            }
            (backoff + SdkUtils.randomJitter(if (backoff > 0L) backoff else 1000L)).toLong()
        }

        super.execute {
            runAfterDelay(
                sleepTime,
                command
            )
        }
    }
}
