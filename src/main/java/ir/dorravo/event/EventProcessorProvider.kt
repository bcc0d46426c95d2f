/*
 * Creates the single EventProcessor lazily from the internal component's storage, device info,
 * Moshi, Retrofit and server config.
 */
package ir.dorravo.event

import ir.dorravo.AuthenticationHolderProvider
import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.messaging.Parcel

/**
 * Builds the EventProcessor on the first get(), after MoshiEnhancer has added the event adapters.
 * Parcels go to the analytics server through the core's Retrofit.
 */
internal object EventProcessorProvider : Provider<EventProcessor> {
    private var instance: EventProcessor? = null

    /**
     * The parcel adapter and the event store's list adapter are taken from the Moshi of this
     * moment, so MoshiEnhancer must already be applied or they keep the plain adapters.
     */
    override fun get(): EventProcessor = instance ?: ComponentRegistry.metrixInternalComponent.let {
        EventProcessor(
            EventStore(it.metrixStorage()),
            ParcelBuilder(it.deviceInfoHelper()),
            it.metrixMoshi().moshi.adapter(Parcel::class.java),
            ParcelSender(
                it.networkCourier().retrofit.create(ApiService::class.java),
                AuthenticationHolderProvider.get()
            ),
            it.serverConfig(),
            it.context()
        )
    }.also { instance = it }
}
