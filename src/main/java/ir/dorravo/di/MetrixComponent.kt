/*
 * Declares what the module's dependency graph supplies, on top of whatever MetrixModuleComponent
 * adds. There are two methods that fill fields of task objects and read-only properties for the
 * shared services. ComponentProvider is the implementation shown, and ComponentRegistry gives it
 * the scoped components it reads from.
 */
package ir.dorravo.di

import ir.dorravo.AppSecretStore
import ir.dorravo.AttributionManager
import ir.dorravo.DeeplinkManager
import ir.dorravo.ManifestConfigLoader
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.event.EventCourier
import ir.dorravo.providers.SessionDependencies
import ir.dorravo.referrer.Referrer
import ir.dorravo.state.AdvertisingIdState
import ir.dorravo.state.InstallStateHelper
import ir.dorravo.state.NetworkState
import ir.dorravo.state.ReferrerCache
import ir.dorravo.referrer.ReferrerStore
import ir.dorravo.UserConfiguration
import ir.dorravo.UserIdStore
import ir.dorravo.session.SessionEndDetectorTask
import ir.dorravo.sessionflow.SessionFlow
import ir.dorravo.sessionflow.SessionIdProvider

/**
 * Dependency graph for this module.
 */
internal interface MetrixComponent : MetrixModuleComponent {
    /**
     * Fills the given task's fields in place instead of returning a new object.
     */
    fun injectEventsPosterTask(eventsPosterTask: EventsPosterTask)
    fun injectSessionEndDetectorTask(sessionEndDetectorTask: SessionEndDetectorTask)

    val deeplinkManager: DeeplinkManager
    val eventCourier: EventCourier
    /**
     * Same type as eventCourier; ComponentProvider returns the eventCourier object for it.
     */
    val eventTracker: EventCourier
    val userConfiguration: UserConfiguration
    val applicationInfo: ApplicationInfoHelper
    val deviceInfo: DeviceInfoHelper
    val advertisingInfoProvider: AdvertisingInfoProvider
    val networkState: NetworkState
    val attributionManager: AttributionManager
    val sessionFlow: SessionFlow
    val metrixMoshi: MetrixMoshi
    /**
     * ComponentProvider backs both referrerCache and referrerStore with the same
     * ReferrerStoreProvider.get() call.
     */
    val referrerCache: ReferrerCache
    val referrerStore: ReferrerStore
    val sessionIdProvider: SessionIdProvider
    val metrixStorage: MetrixStorage
    val referrer: Referrer
    val installStateHelper: InstallStateHelper
    val sessionDependencies: SessionDependencies
    /**
     * In ComponentProvider, appSecretStore, userConfiguration, sessionIdProvider, networkState and
     * installStateHelper are created on first read and kept in holders.
     */
    val appSecretStore: AppSecretStore
    val manifestConfigLoader: ManifestConfigLoader
    val advertisingIdState: AdvertisingIdState
    val userIdStore: UserIdStore
}
