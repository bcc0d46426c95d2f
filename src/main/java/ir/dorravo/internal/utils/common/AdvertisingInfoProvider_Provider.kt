/*
 * Creates the single AdvertisingInfoProvider on the first get, using ContextProvider's context.
 * lazy also makes that creation thread-safe.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.di.Provider

@Suppress("ClassName")
object AdvertisingInfoProvider_Provider : Provider<AdvertisingInfoProvider> {
    private val instance by lazy { AdvertisingInfoProvider(ContextProvider.get()) }

    override fun get(): AdvertisingInfoProvider = instance
}
