/*
 * Wraps every task passed to execute so that it first sleeps, then runs on the single worker. The
 * sleep is computed from TrackingUrlSender's shared failure count, read under its lock. Because
 * the pool has one thread and uses the sender's queue, the delays add up in submission order.
 */
package com.adivery.sdk

import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * One worker thread draining TrackingUrlSender's shared queue, so tasks run one at a time in
 * order.
 */
class TrackingBackoffExecutor : ThreadPoolExecutor(
        1, 1, 0L, TimeUnit.MILLISECONDS,
        TrackingUrlSender.queue
) {
    override fun execute(command: Runnable?) {
        // A null command is dropped here instead of reaching ThreadPoolExecutor, which throws on
        // null.
        if (command == null) {
            return
        }

        val delayMillis: Long
        // The delay is fixed at submission from the current failure count, e.g. 3 failures give
        // 8000 ms plus jitter(8000). No failures give only jitter(1000).
        synchronized(TrackingUrlSender.lock) {
            // exponential backoff after failures, plus a random jitter
            var baseDelay: Long = 0
            if (TrackingUrlSender.failureCount > 0) {
                // The delay grows fast: 10 failures already give 1,024,000 ms before jitter.
                baseDelay = 2.0.pow(TrackingUrlSender.failureCount.toDouble()).toLong() * 1000
            }
            val jitter = SdkUtils.randomJitter(if (baseDelay > 0) baseDelay else 1000L).toLong()
            delayMillis = baseDelay + jitter
        }

        super.execute {
            if (delayMillis > 0) {
                try {
                    // The sleep holds the only worker, so every queued task waits behind it.
                    Thread.sleep(delayMillis)
                } catch (e: InterruptedException) {
                    // run the task anyway
                }
            }
            command.run()
        }
    }
}
