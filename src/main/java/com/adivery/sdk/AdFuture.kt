/*
 * A future completes only once. complete stores the value or the wrapped error under the lock,
 * counts down the latch, and then runs the queued stages outside the lock on the completing
 * thread. whenDone queues a stage, or runs it at once on the caller's thread if the future is
 * already done. then*, exceptionally and all return new futures; onSuccess and onError only
 * observe and return this same future.
 */
package com.adivery.sdk

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A value that arrives later. Stages added with then* run once it is set, on the thread that sets
 * it unless an executor is given. A failure reaches exceptionally, onError and await wrapped in an
 * AdFutureException whose cause is the real exception.
 */
class AdFuture<out T> {
    /**
     * A count of 0 means done; the latch serves as the completion flag and lets await block.
     */
    private val done = CountDownLatch(1)
    private var result: Any? = null
    private var error: Throwable? = null
    private val stages = ArrayList<() -> Unit>()

    class AdFutureException(cause: Throwable) : RuntimeException(cause.message, cause)

    private fun complete(value: Any?, e: Throwable?) {
        val pending = synchronized(this) {
            // A second completion is ignored: the return leaves complete entirely, so the first
            // value or error stays.
            if (done.count == 0L) return
            result = value
            error = if (e == null || e is AdFutureException) e else AdFutureException(e)
            done.countDown()
            ArrayList(stages).also { stages.clear() }
        }
        // Stages run after the lock is released, so a stage can add stages or complete other
        // futures without holding it.
        pending.forEach { it() }
    }

    private fun completeWith(block: () -> Any?) {
        try {
            complete(block(), null)
        } catch (e: Throwable) {
            complete(null, e)
        }
    }

    private fun whenDone(stage: () -> Unit) {
        synchronized(this) {
            if (done.count > 0) {
                stages.add(stage)
                return
            }
        }
        stage()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> chain(executor: Executor?, fn: (T) -> R): AdFuture<R> {
        val next = AdFuture<R>()
        whenDone {
            val e = error
            when {
                // A failure skips fn and passes the same wrapped error down the chain.
                e != null -> next.complete(null, e)
                // With an executor, fn runs there; otherwise it runs on whichever thread runs the
                // stage.
                executor != null -> executor.execute { next.completeWith { fn(result as T) } }
                else -> next.completeWith { fn(result as T) }
            }
        }
        return next
    }

    fun thenAccept(callback: Callback<in T>): AdFuture<Void?> = chain(null) { callback.onResult(it); null }

    fun thenAccept(action: (T) -> Unit): AdFuture<Void?> = chain(null) { action(it); null }

    fun thenRun(runnable: Runnable): AdFuture<Void?> = chain(null) { runnable.run(); null }

    fun <R> thenApplyAsync(fn: (T) -> R, executor: Executor): AdFuture<R> = chain(executor, fn)

    fun exceptionally(fn: (Throwable) -> @UnsafeVariance T?): AdFuture<T> {
        val next = AdFuture<T>()
        whenDone {
            val e = error
            // A success passes through unchanged; a failure becomes fn's return value, or fails
            // next if fn throws.
            if (e == null) next.complete(result, null) else next.completeWith { fn(e) }
        }
        return next
    }

    @Suppress("UNCHECKED_CAST")
    fun onSuccess(callback: Callback<in T>): AdFuture<T> {
        whenDone { if (error == null) callback.onResult(result as T) }
        return this
    }

    fun onError(fn: (Throwable) -> Void?): AdFuture<T> {
        whenDone { error?.let { fn(it) } }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun await(): T {
        done.await()
        // Rethrows the stored AdFutureException, not its cause.
        error?.let { throw it }
        return result as T
    }

    companion object {
        /**
         * A cached pool of daemon threads named adivery-async, so pending work does not keep the
         * JVM alive.
         */
        private val pool = Executors.newCachedThreadPool { r -> Thread(r, "adivery-async").apply { isDaemon = true } }

        fun <T> supplyAsync(supplier: () -> T): AdFuture<T> =
            AdFuture<T>().also { future -> pool.execute { future.completeWith(supplier) } }

        fun runAsync(runnable: Runnable?): AdFuture<Void> = runAsync(runnable ?: Runnable { }, pool)

        fun runAsync(runnable: Runnable, executor: Executor): AdFuture<Void> =
            AdFuture<Void>().also { future -> executor.execute { future.completeWith { runnable.run(); null } } }

        /**
         * Runs the block at once and returns a future that is already complete.
         */
        fun of(block: () -> Unit): AdFuture<Void?> = AdFuture<Void?>().also { it.completeWith { block(); null } }

        /**
         * Completes when every future has completed; the first failure found fails it.
         */
        fun all(vararg futures: AdFuture<*>): AdFuture<Void> {
            val all = AdFuture<Void>()
            // With no futures it completes at once, since no stage would ever count down.
            if (futures.isEmpty()) all.complete(null, null)
            val left = java.util.concurrent.atomic.AtomicInteger(futures.size)
            futures.forEach { future ->
                future.whenDone {
                    // The last future to finish completes this one; the error is the first
                    // non-null one in argument order, not finishing order.
                    if (left.decrementAndGet() == 0) all.complete(null, futures.firstNotNullOfOrNull { it.error })
                }
            }
            return all
        }
    }
}
