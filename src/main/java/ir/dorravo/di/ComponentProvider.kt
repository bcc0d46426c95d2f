/*
 * Implements MetrixComponent by handing out the module's shared objects rather than building a
 * graph of its own. Every property is a custom getter, so each read goes back to a source: a
 * Provider's get(), a Holder whose instance is created on first read and then reused, or one of
 * the lateinit components in ComponentRegistry. The class keeps no state of its own, so any reuse
 * lives in those holders and providers. ComponentRegistry's components must be assigned before any
 * member that reads them is used, or Kotlin throws UninitializedPropertyAccessException.
 */
package ir.dorravo.di

import ir.dorravo.AppSecretStore
import ir.dorravo.AttributionManager
import ir.dorravo.AttributionManagerProvider
import ir.dorravo.AuthenticationHolder
import ir.dorravo.DeeplinkManager
import ir.dorravo.DeeplinkManagerProvider
import ir.dorravo.LocalStorageProvider
import ir.dorravo.ManifestConfigLoader
import ir.dorravo.ManifestConfigLoaderProvider
import ir.dorravo.UserConfiguration
import ir.dorravo.UserConfigurationHolder
import ir.dorravo.UserIdStore
import ir.dorravo.UserIdStoreProvider
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.event.EventCourier
import ir.dorravo.event.EventCourierProvider
import ir.dorravo.event.EventProcessorProvider
import ir.dorravo.providers.SessionDependencies
import ir.dorravo.providers.SessionDependenciesProvider
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerStore
import ir.dorravo.referrer.ReferrerStoreProvider
import ir.dorravo.state.AdvertisingIdState
import ir.dorravo.state.AdvertisingIdStateProvider
import ir.dorravo.state.InstallStateHelper
import ir.dorravo.state.InstallStateHelperHolder
import ir.dorravo.state.NetworkState
import ir.dorravo.state.NetworkStateHolder
import ir.dorravo.state.ReferrerCache
import ir.dorravo.session.SessionEndDetectorTask
import ir.dorravo.sessionflow.SessionFlow
import ir.dorravo.sessionflow.SessionFlowProvider
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.sessionflow.SessionIdProviderHolder

internal class ComponentProvider : MetrixComponent {

    companion object {}

    override val deeplinkManager: DeeplinkManager
        get() = DeeplinkManagerProvider.get()

    /**
     * This is field injection: the task's postOffice is filled from EventProcessorProvider, so the
     * task needs this call before it touches postOffice.
     */
    override fun injectEventsPosterTask(eventsPosterTask: EventsPosterTask) {
        eventsPosterTask.postOffice = EventProcessorProvider.get()
    }

    override fun injectSessionEndDetectorTask(sessionEndDetectorTask: SessionEndDetectorTask) {
        // sessionFlow comes from the same SessionFlowProvider as the sessionFlow property, while
        // appState needs ComponentRegistry.lifecycleComponent to be assigned already.
        sessionEndDetectorTask.sessionFlow = sessionFlow
        sessionEndDetectorTask.appState = ComponentRegistry.lifecycleComponent.appState()
    }

    override val sessionFlow: SessionFlow
        get() = SessionFlowProvider.get()

    override val eventCourier: EventCourier
        get() = EventCourierProvider.get()

    /**
     * eventTracker is an alias of eventCourier, so both names resolve to
     * EventCourierProvider.get().
     */
    override val eventTracker: EventCourier
        get() = eventCourier

    override val userIdStore: UserIdStore
        get() = UserIdStoreProvider.get()

    /**
     * Shares AuthenticationHolder with manifestConfigLoader, so both see the same AppSecretStore.
     */
    override val appSecretStore: AppSecretStore
        get() = AuthenticationHolder.instance
            ?: AppSecretStore().also { AuthenticationHolder.instance = it }

    /**
     * Building this also creates and caches UserConfiguration and AppSecretStore when their holders
     * are empty, so userConfiguration and appSecretStore later return those same objects.
     */
    override val manifestConfigLoader: ManifestConfigLoader
        get() = ManifestConfigLoaderProvider.get()

    /**
     * The first read stores a UserConfiguration built with its no-argument constructor in
     * UserConfigurationHolder, and later reads return that stored object.
     */
    override val userConfiguration: UserConfiguration
        get() = UserConfigurationHolder.instance
            ?: UserConfiguration().also { UserConfigurationHolder.instance = it }

    /**
     * applicationInfo, deviceInfo, advertisingInfoProvider and metrixMoshi are read from
     * metrixInternalComponent on every access, with no caching in this class.
     */
    override val applicationInfo: ApplicationInfoHelper
        get() = ComponentRegistry.metrixInternalComponent.applicationInfoHelper()

    override val deviceInfo: DeviceInfoHelper
        get() = ComponentRegistry.metrixInternalComponent.deviceInfoHelper()

    override val advertisingInfoProvider: AdvertisingInfoProvider
        get() = ComponentRegistry.metrixInternalComponent.advertisingInfoProvider()

    /**
     * On first read this builds a NetworkState from the referrer component's context and the
     * internal component's DeviceInfoHelper, then keeps it in NetworkStateHolder. A NetworkState
     * already in the holder is returned as is, and neither component is touched.
     */
    override val networkState: NetworkState
        get() = NetworkStateHolder.instance ?: run {
            val context = ComponentRegistry.referrerComponent.context()
            val helper = ComponentRegistry.metrixInternalComponent.deviceInfoHelper()
            NetworkState(context, helper).also { NetworkStateHolder.instance = it }
        }

    override val attributionManager: AttributionManager
        get() = AttributionManagerProvider.get()

    override val metrixMoshi: MetrixMoshi
        get() = ComponentRegistry.metrixInternalComponent.metrixMoshi()

    override val referrerStore: ReferrerStore
        get() = ReferrerStoreProvider.get()

    /**
     * This uses the same source as referrerStore: the object ReferrerStoreProvider returns is also
     * exposed here as the ReferrerCache.
     */
    override val referrerCache: ReferrerCache
        get() = ReferrerStoreProvider.get()

    /**
     * Shares SessionIdProviderHolder with sessionDependencies, so both use one SessionIdProvider.
     */
    override val sessionIdProvider: SessionIdProvider
        get() = SessionIdProviderHolder.instance
            ?: SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
                .also { SessionIdProviderHolder.instance = it }

    override val advertisingIdState: AdvertisingIdState
        get() = AdvertisingIdStateProvider.get()

    override val metrixStorage: MetrixStorage
        get() = LocalStorageProvider.get()

    override val referrer: Referrer
        get() = ComponentRegistry.referrerComponent.referrer()

    /**
     * On first read this builds an InstallStateHelper from the referrer component's context and
     * keeps it in InstallStateHelperHolder for later reads.
     */
    override val installStateHelper: InstallStateHelper
        get() = InstallStateHelperHolder.instance
            ?: InstallStateHelper(ComponentRegistry.referrerComponent.context())
                .also { InstallStateHelperHolder.instance = it }

    override val sessionDependencies: SessionDependencies
        get() = SessionDependenciesProvider.get()
}
