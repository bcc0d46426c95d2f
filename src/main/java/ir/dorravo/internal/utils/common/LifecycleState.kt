/*
 * Queued work runs on the thread that calls complete, in the order it was added. Work added after
 * completion runs at once on the caller's own thread.
 */
package ir.dorravo.internal.utils.common

/**
 * A stage that completes once. Work queued with wait runs when it completes, or at once after.
 */
class LifecycleState {
    private val waiting = mutableListOf<() -> Unit>()

    @Volatile
    var isCompleted = false
        private set

    fun wait(todo: () -> Unit) {
        synchronized(this) {
            if (!isCompleted) {
                waiting.add(todo)
                return
            }
        }
        todo()
    }

    fun complete() {
        val todos = synchronized(this) {
            isCompleted = true
            // The queue is emptied here, so a second complete finds nothing to run.
            waiting.toList().also { waiting.clear() }
        }
        todos.forEach { it() }
    }
}
