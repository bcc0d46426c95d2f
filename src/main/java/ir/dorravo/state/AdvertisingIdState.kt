/*
 * Keeps the advertising id for attribution in a lazily created singleton. A read of
 * advertisingIdInfo returns the stored value if it holds an id. Otherwise it asks the fetcher,
 * which reads the core's provider fresh on every call.
 */
package ir.dorravo.state

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.utils.AdvertisingIdInfo

/**
 * The advertising id that the attribution request carries; the initializer fetches it. The
 * service answers after those fetches, so while none is kept, each read asks the fetcher again.
 */
internal class AdvertisingIdState(val advertisingIdFetcher: AdvertisingIdFetcher) {
    var advertisingIdInfo = AdvertisingIdInfo()
        get() = field.takeUnless { it.isEmpty() } ?: advertisingIdFetcher.fetch()
}

/**
 * Reads the id from the core's advertising info provider; retryCount counts the attempts.
 */
internal class AdvertisingIdFetcher(private val advertisingInfoProvider: AdvertisingInfoProvider) {
    var retryCount = 0

    /**
     * A null advertising info yields an info with a null id, which counts as empty.
     */
    fun fetch() = AdvertisingIdInfo(advertisingInfoProvider.advertisingInfo?.advertisingId)
}

internal object AdvertisingIdStateProvider : Provider<AdvertisingIdState> {
    private var instance: AdvertisingIdState? = null

    /**
     * The first get builds the state from the component registry's provider and caches it. Later
     * calls return that same instance.
     */
    override fun get(): AdvertisingIdState = instance ?: AdvertisingIdState(
        AdvertisingIdFetcher(ComponentRegistry.metrixInternalComponent.advertisingInfoProvider())
    ).also { instance = it }
}
