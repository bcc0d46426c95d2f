/*
 * Holds separate pre-init, post-init and config-update LifecycleStates: waitFor methods hand work
 * to one state's wait, and module-internal methods mark that state complete.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.LifecycleState

class MetrixGlobalLifecycle {
    private val preInitState = LifecycleState()
    private val postInitState = LifecycleState()
    private val configUpdateState = LifecycleState()

    fun waitForPreInit(todo: () -> Unit) = preInitState.wait(todo)

    fun waitForPostInit(todo: () -> Unit) = postInitState.wait(todo)

    fun waitForConfigUpdate(todo: () -> Unit) = configUpdateState.wait(todo)

    /**
     * Only the post-init state can be queried for completion.
     */
    fun isPostInitComplete() = postInitState.isCompleted

    internal fun preInitComplete() = preInitState.complete()

    internal fun postInitComplete() = postInitState.complete()

    internal fun configUpdated() = configUpdateState.complete()
}
