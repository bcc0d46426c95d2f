package ir.dorravo.internal

import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

// Shortcuts for running work on the shared SDK executors

fun cpuExecutor(): ExecutorService = MetrixExecutors.computationExecutor
fun ioExecutor(): ExecutorService = MetrixExecutors.ioExecutor
fun uiExecutor(): Executor = MetrixExecutors.uiExecutor

/**
 * These run f on the shared executors without a delay. The executor is used as given, with nothing
 * added around f.
 */
fun cpuExecutor(f: () -> Unit) = MetrixExecutors.computationExecutor.execute { f() }
fun ioExecutor(f: () -> Unit) = MetrixExecutors.ioExecutor.execute { f() }
fun uiExecutor(f: () -> Unit) = MetrixExecutors.uiExecutor.execute { f() }

/**
 * The delayed variants exist only for the computation and io executors. There is no delayed UI
 * form.
 */
fun cpuExecutor(delay: Time, f: () -> Unit) {
    MetrixExecutors.computationExecutor.schedule(delay, f)
}

fun ioExecutor(delay: Time, f: () -> Unit) {
    MetrixExecutors.ioExecutor.schedule(delay, f)
}
