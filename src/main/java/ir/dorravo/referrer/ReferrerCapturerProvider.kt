/*
 * Creates the single ReferrerCapturer on the first get, using the internal component's context and
 * the shared store and lifecycle from their providers. MetrixInternalHolder's component must be
 * set by then.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.di.MetrixInternalHolder
import ir.dorravo.referrer.internal.ReferrerLifecycleProvider

internal object ReferrerCapturerProvider : Provider<ReferrerCapturer> {
    private lateinit var instance: ReferrerCapturer

    override fun get(): ReferrerCapturer {
        if (!this::instance.isInitialized)
            instance = ReferrerCapturer(
                MetrixInternalHolder.metrixInternalComponent.context(),
                ReferrerStoreProvider.get(),
                ReferrerLifecycleProvider.get()
            )
        return instance
    }
}
