/*
 * Supplies a single SessionFlow, building it on the first call from the event courier, the
 * internal server config, and the referrer component's storage and context. The lifecycle
 * listener, session id provider and last session holder are each taken from their holder objects.
 * Each one is created and stored in its holder first if absent, so the SessionFlow shares them
 * with any other code that reads those holders.
 */
package ir.dorravo.sessionflow

import ir.dorravo.event.EventCourierProvider
import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider

internal object SessionFlowProvider : Provider<SessionFlow> {

    /**
     * Null until the first get(); once set, every later call returns it without touching the
     * registry.
     */
    private var instance: SessionFlow? = null

    override fun get(): SessionFlow {
        return if (instance != null) instance!!
        else {
            val eventCourier = EventCourierProvider.get()
            val serverConfig = ComponentRegistry.metrixInternalComponent.serverConfig()
            // Each holder is filled only when it is empty, so an instance already placed there is
            // reused rather than replaced.
            if (AppLifecycleListenerHolder.instance == null) {
                AppLifecycleListenerHolder.instance = AppLifecycleListener(
                    ComponentRegistry.lifecycleComponent.lifecycle(),
                    ComponentRegistry.metrixInternalComponent.serverConfig()
                )
            }
            val appLifecycleListener = AppLifecycleListenerHolder.instance!!
            if (SessionIdProviderHolder.instance == null) {
                SessionIdProviderHolder.instance =
                    SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
            }
            val sessionIdProvider = SessionIdProviderHolder.instance!!
            val context = ComponentRegistry.referrerComponent.context()
            if (LastSessionHolderHolder.instance == null) {
                LastSessionHolderHolder.instance =
                    LastSessionHolder(ComponentRegistry.referrerComponent.metrixStorage())
            }
            val lastSessionHolder = LastSessionHolderHolder.instance!!
            // The new flow is cached through also before it is returned.
            return SessionFlow(
                eventCourier,
                serverConfig,
                appLifecycleListener,
                sessionIdProvider,
                context,
                lastSessionHolder,
                ComponentRegistry.referrerComponent.metrixStorage()
            ).also { instance = it }
        }
    }
}
