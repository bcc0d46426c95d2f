/*
 * Runs SDK tasks on a ScheduledThreadPoolExecutor whose core size is given by size, and reports
 * task failures instead of letting them vanish. After each task, afterExecute pulls out the
 * failure, logs it through Mlog.wtf with the pool's threadName, and passes it to the crash
 * reporter when the internal component is available. schedule turns a Time delay and a lambda into
 * a one-shot delayed task.
 */
package ir.dorravo.internal

import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class MetrixExecutor(protected val threadName: String, size: Int = 1) : ScheduledThreadPoolExecutor(size) {

    override fun afterExecute(runnable: Runnable, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)
        // Exceptions of tasks run as futures only surface through Future.get()
        var exception = throwable
        // ScheduledThreadPoolExecutor wraps submitted tasks in futures that capture exceptions, so
        // throwable is normally null and the failure has to be pulled out through get().
        if (exception == null && runnable is Future<*>) {
            try {
                // Only completed futures are queried, so get() does not block here; a periodic
                // task is not done after a normal run and is skipped.
                if (runnable.isDone)
                    runnable.get()
            } catch (ce: CancellationException) {
                exception = ce
            } catch (ee: ExecutionException) {
                // The task's own exception is the cause; if that cause is null, nothing is
                // reported.
                exception = ee.cause
            } catch (ie: InterruptedException) {
                Thread.currentThread().interrupt()   // Ignore/reset
            }
        }
        if (exception != null) {
            Mlog.wtf(
                "Metrix",
                "Unhandled exception occurred in Metrix SDK",
                MetrixUnhandledException(exception),
                "Thread" to threadName
            )
            // The crash is reported only if the internal component is available.
            MetrixInternals.getComponent(MetrixInternalComponent::class.java)?.crashReporter()?.report(exception)
        }
    }

    /**
     * The delay is converted to milliseconds and the task runs once; the returned ScheduledFuture
     * is dropped, so callers cannot cancel it.
     */
    open fun schedule(delay: Time, f: () -> Unit) {
        super.schedule(Runnable { f() }, delay.toMillis(), TimeUnit.MILLISECONDS)
    }
}
