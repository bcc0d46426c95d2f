/*
 * Lazily builds one shared ActivityLifecycleRelays, so the notifier, AppState and Lifecycle
 * providers all use the same relays.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.di.Provider

internal object ActivityLifecycleRelaysProvider: Provider<ActivityLifecycleRelays> {
    private lateinit var instance: ActivityLifecycleRelays

    override fun get(): ActivityLifecycleRelays {
        if (!::instance.isInitialized)
            instance = ActivityLifecycleRelays()

        return instance
    }
}
