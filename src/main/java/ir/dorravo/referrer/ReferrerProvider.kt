/*
 * Builds one Referrer on the first get, over the same ReferrerStore that the capturer writes to.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider

internal object ReferrerProvider : Provider<Referrer> {
    private lateinit var instance: Referrer

    override fun get(): Referrer {
        if (!this::instance.isInitialized)
            instance = Referrer(ReferrerStoreProvider.get())
        return instance
    }
}
