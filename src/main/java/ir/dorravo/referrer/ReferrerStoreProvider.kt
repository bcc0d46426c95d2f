/*
 * Creates one ReferrerStore from the internal component's context on the first get. The capturer
 * and Referrer both receive this instance.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.di.MetrixInternalHolder

internal object ReferrerStoreProvider : Provider<ReferrerStore> {
    private lateinit var instance: ReferrerStore

    override fun get(): ReferrerStore {
        if (!this::instance.isInitialized)
            instance = ReferrerStore(MetrixInternalHolder.metrixInternalComponent.context())
        return instance
    }
}
