/*
 * On the first get(), assembles the manager's dependencies. It reuses the session id provider,
 * event repository and app secret store already published in their holders, or creates and
 * publishes new ones, then keeps the result in cachedInstance.
 */
package ir.dorravo

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.repository.EventRepository
import ir.dorravo.repository.EventRepositoryHolder
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.sessionflow.SessionIdProviderHolder

/**
 * Builds the DeeplinkManager on the first get() and returns that same instance on every later
 * call.
 */
internal object DeeplinkManagerProvider : Provider<DeeplinkManager> {
    lateinit var cachedInstance: DeeplinkManager

    override fun get(): DeeplinkManager {
        if (!::cachedInstance.isInitialized) {
            // Reuses the shared session id provider if one exists, otherwise creates one and
            // stores it in the holder so other callers share it.
            val sessionIdProvider = SessionIdProviderHolder.instance
                ?: SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
            SessionIdProviderHolder.instance = sessionIdProvider
            // The event repository and its AppSecretStore follow the same rule: a new instance is
            // published to its holder so later lookups reuse it.
            val eventRepository = EventRepositoryHolder.instance ?: EventRepository(
                LocalStorageProvider.get(),
                AuthenticationHolder.instance ?: AppSecretStore().also {
                    AuthenticationHolder.instance = it
                },
                ComponentRegistry.metrixInternalComponent.metrixMoshi()
            ).also {
                EventRepositoryHolder.instance = it
            }
            // The manager's own MetrixStorage comes from referrerComponent, as does a session id
            // provider created above.
            cachedInstance = DeeplinkManager(
                sessionIdProvider = sessionIdProvider,
                eventRepository = eventRepository,
                ComponentRegistry.referrerComponent.referrerLifecycle(),
                ComponentRegistry.referrerComponent.referrer(),
                ComponentRegistry.referrerComponent.context(),
                ComponentRegistry.metrixInternalComponent.applicationInfoHelper(),
                ComponentRegistry.referrerComponent.metrixStorage()
            )
        }
        // Every call after the first returns this same object, even if the holders change later.
        return cachedInstance
    }
}
