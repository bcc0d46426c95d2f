/*
 * Lazily creates the single LifecycleNotifier on the shared relays, so it shares them with
 * AppState and Lifecycle.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.di.Provider

internal object LifecycleNotifierProvider : Provider<LifecycleNotifier> {

    private lateinit var instance: LifecycleNotifier

    override fun get(): LifecycleNotifier {
        if (!this::instance.isInitialized)
            instance = LifecycleNotifier(ActivityLifecycleRelaysProvider.get())
        return instance
    }

}
