/*
 * Lazily creates the single AppState, wired to the shared relays from
 * ActivityLifecycleRelaysProvider.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.di.Provider

internal object AppStateProvider:Provider<AppState> {

    private lateinit var instance: AppState

    override fun get(): AppState {
        if (!this::instance.isInitialized)
            instance = AppState(ActivityLifecycleRelaysProvider.get())

        return instance
    }

}
