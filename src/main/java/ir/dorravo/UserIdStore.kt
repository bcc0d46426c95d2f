/*
 * Keeps the server-given user id in storage and reports it to a listener. userIdReceived is the
 * entry point. The first new id completes the relay, which wakes whatever waits on it, including a
 * listener set earlier. Later changes notify the listener directly.
 */
package ir.dorravo

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.providers.LifecycleHolder
import ir.dorravo.providers.LifecycleHolderProvider
import ir.dorravo.providers.SessionDependencies
import ir.dorravo.providers.SessionDependenciesProvider

/**
 * The user id that the server gives in its answer to a parcel (or that the legacy store kept). The
 * first one completes the user id relay, which the attribution request waits for.
 */
internal class UserIdStore(
    val legacyStore: SessionDependencies,
    val userIdHolder: LifecycleHolder,
    metrixStorage: MetrixStorage
) {
    /**
     * Read from and written to storage on every access, under the "user_id" key.
     */
    var userId by metrixStorage.storedObject("user_id", "", String::class.java)

    /**
     * Told on the main thread once there is a user id, and again when the server gives another.
     */
    var listener: UserIdListener? = null
        set(value) {
            field = value
            value?.let { userIdHolder.userIdRelay.wait { notify(it) } }
        }

    fun userIdReceived(id: String) {
        // An empty id, or the one already stored, changes nothing and tells no one.
        if (id.isEmpty() || id == userId) return
        val first = !userIdHolder.userIdRelay.isCompleted
        userId = id
        // The first id does not call notify here; the listener hears of it through the relay wait
        // set up when it was assigned.
        if (first) userIdHolder.userIdRelay.complete() else listener?.let { notify(it) }
    }

    /**
     * Reads userId only when the UI task runs, so it reports the value stored at that time.
     */
    private fun notify(listener: UserIdListener) = uiExecutor { listener.onUserIdReceived(userId) }
}

internal object UserIdStoreProvider : Provider<UserIdStore> {
    private var instance: UserIdStore? = null

    override fun get(): UserIdStore = instance ?: UserIdStore(
        SessionDependenciesProvider.get(),
        LifecycleHolderProvider.get(),
        ComponentRegistry.referrerComponent.metrixStorage()
    ).also { instance = it }
}
