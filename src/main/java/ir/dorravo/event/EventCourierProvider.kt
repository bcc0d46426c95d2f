/*
 * Creates the single EventCourier lazily. The session id provider and network state come from
 * their holders when set. Otherwise they are created and put into the holders, so other code
 * reading those holders shares these instances.
 */
package ir.dorravo.event

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.sessionflow.SessionIdProviderHolder
import ir.dorravo.state.NetworkState
import ir.dorravo.state.NetworkStateHolder

/**
 * Builds the EventCourier on the first get(), sharing the held SessionIdProvider and NetworkState.
 */
internal object EventCourierProvider : Provider<EventCourier> {
    private var instance: EventCourier? = null

    /**
     * EventProcessorProvider.get() is called here too, so building the first courier also builds
     * the event processor.
     */
    override fun get(): EventCourier = instance ?: EventCourier(
        EventProcessorProvider.get(),
        SessionIdProviderHolder.instance
            ?: SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
                .also { SessionIdProviderHolder.instance = it },
        NetworkStateHolder.instance ?: NetworkState(
            ComponentRegistry.referrerComponent.context(),
            ComponentRegistry.metrixInternalComponent.deviceInfoHelper()
        ).also { NetworkStateHolder.instance = it }
    ).also { instance = it }
}
