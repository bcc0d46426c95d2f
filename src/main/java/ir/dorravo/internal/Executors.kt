package ir.dorravo.internal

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
