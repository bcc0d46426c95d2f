package ir.dorravo.internal

import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * A set of thread executors for different purposes.
 */
object Executors {
    /**
     * Executor used for computation tasks.
     */
    val computationExecutor = MetrixExecutor("computation thread", 1)

    /**
     * Executor used for IO tasks.
     */
    val ioExecutor = MetrixExecutor("io thread", 2)

    /**
     * Executor used for running tasks on the main UI thread.
     */
    val uiExecutor = MainThreadExecutor()
}

// Shortcuts for running work on the shared SDK executors

fun cpuExecutor(): ExecutorService = Executors.computationExecutor
fun ioExecutor(): ExecutorService = Executors.ioExecutor
fun uiExecutor(): Executor = Executors.uiExecutor

/**
 * These run f on the shared executors without a delay. The executor is used as given, with nothing
 * added around f.
 */
fun cpuExecutor(f: () -> Unit) = Executors.computationExecutor.execute { f() }
fun ioExecutor(f: () -> Unit) = Executors.ioExecutor.execute { f() }
fun uiExecutor(f: () -> Unit) = Executors.uiExecutor.execute { f() }

/**
 * The delayed variants exist only for the computation and io executors. There is no delayed UI
 * form.
 */
fun cpuExecutor(delay: Time, f: () -> Unit) {
    Executors.computationExecutor.schedule(delay, f)
}

fun ioExecutor(delay: Time, f: () -> Unit) {
    Executors.ioExecutor.schedule(delay, f)
}
