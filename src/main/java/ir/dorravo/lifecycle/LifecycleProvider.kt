/*
 * Lazily creates the single Lifecycle, backed by the shared ActivityLifecycleRelays instance.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.di.Provider

internal object LifecycleProvider : Provider<Lifecycle> {

    private lateinit var instance:Lifecycle

    override fun get(): Lifecycle {
        if (!this::instance.isInitialized)
            instance = Lifecycle(ActivityLifecycleRelaysProvider.get())

        return instance
    }
}
