/*
 * Runs the library's two-phase startup. preInitialize looks up the internal, referrer and
 * lifecycle components, fills the registry and builds the component graph. It then loads the
 * manifest settings and registers the component and its config id. postInitialize uses that
 * component to restore legacy session and user ids, wait for referrer data when needed, retry the
 * advertising id fetch, wire the session pause and resume streams, and schedule an attribution
 * request on fresh installs. preInitialize must run first, because postInitialize reads the
 * lateinit metrixComponent.
 */
package ir.dorravo

import android.content.Context
import android.os.RemoteException
import ir.dorravo.di.ComponentRegistry
import ir.dorravo.di.MetrixComponent
import ir.dorravo.di.ComponentProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.providers.AppIdHolder
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.sessionflow.ActivityPauseErrorHandler
import ir.dorravo.sessionflow.ActivityPauseHandler
import ir.dorravo.sessionflow.ActivityResumeErrorHandler
import ir.dorravo.sessionflow.ActivityResumeHandler
import ir.dorravo.sessionflow.BackgroundFilter
import ir.dorravo.sessionflow.BackgroundHandler
import ir.dorravo.sessionflow.ForegroundFilter
import ir.dorravo.sessionflow.ForegroundHandler
import ir.dorravo.utils.AdvertisingIdInfo

internal class MetrixInitializer : MetrixComponentInitializer() {

    /**
     * Set in preInitialize; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var metrixComponent: MetrixComponent

    override fun preInitialize(context: Context) {
        // If any required component is missing, startup stops with a
        // ComponentNotAvailableException that names it.
        val internalComponent = MetrixInternals.getComponent(MetrixInternalComponent::class.java)
            ?: throw ComponentNotAvailableException("Internal")
        val referrerComponent = MetrixInternals.getComponent(ReferrerComponent::class.java)
            ?: throw ComponentNotAvailableException("Referrer")
        val lifecycleComponent = MetrixInternals.getComponent(LifecycleComponent::class.java)
            ?: throw ComponentNotAvailableException("Lifecycle")
        // The registry is filled before ComponentProvider is created, because providers such as
        // ManifestConfigLoaderProvider read ComponentRegistry when building.
        ComponentRegistry.metrixInternalComponent = internalComponent
        ComponentRegistry.referrerComponent = referrerComponent
        ComponentRegistry.lifecycleComponent = lifecycleComponent
        metrixComponent = ComponentProvider()
        // Throws MetrixManifestException on a missing or blank appId, so the registration below
        // never happens. It also sets the AppIdHolder.appId used at the end.
        metrixComponent.manifestConfigLoader.loadConfig()
        metrixComponent.metrixMoshi.enhance(MoshiEnhancer)
        MetrixInternals.registerComponent("Metrix", MetrixComponent::class.java, metrixComponent)
        MetrixInternals.registerConfigId("Metrix", AppIdHolder.appId)
    }

    override fun postInitialize(context: Context) {
        // Restore the previous session number kept in the legacy storage
        val sessionDependencies = metrixComponent.sessionDependencies
        if (sessionDependencies.sessionIdProvider.isLegacyAvailable()) {
            val legacyDatabase = sessionDependencies.legacyDatabase
            // The read happens under the database's monitor. A failed read or a non-Long value
            // (ClassCastException is a RuntimeException) becomes null, and null then becomes -1.
            val prevSessionNum = try {
                synchronized(legacyDatabase) {
                    legacyDatabase.get("long_store", "previous_session_num") as Long?
                }
            } catch (e: RuntimeException) {
                null
            }?.toInt() ?: -1
            // Only non-negative numbers are restored. For example, a stored 5L becomes 5, while a
            // missing entry gives -1 and leaves previousSessionNum unchanged.
            if (prevSessionNum >= 0) {
                sessionDependencies.sessionIdProvider.previousSessionNum = prevSessionNum
            }
        }
        metrixComponent.deeplinkManager.apply {
            // All three conditions must hold before waiting for referrer data: this is not the
            // first session, device id collection is enabled and the install is fresh.
            if (!isFirstSession && manifestConfig.deviceIdCollectionEnabled && installState.isFreshInstall()) {
                referrerLifecycle.waitForReferrerData(referrerDataCallback = ReferrerDataCallback(this))
            }
        }
        metrixComponent.advertisingInfoProvider.advertisingInfo
        metrixComponent.advertisingIdState.apply {
            // Fetch the advertising id info again, giving up after a limited number of attempts
            if (advertisingIdInfo.isEmpty()) {
                val fetcher = advertisingIdFetcher
                var info = AdvertisingIdInfo()
                try {
                    // The loop stops as soon as a non-empty info arrives or retryCount reaches 2.
                    // Because the count lives on the fetcher, a count already at 1 allows one more
                    // fetch, and a count at 2 allows none, which leaves info empty.
                    while (info.isEmpty()) {
                        if (fetcher.retryCount >= 2) {
                            break
                        }
                        fetcher.retryCount++
                        info = fetcher.fetch()
                    }
                } catch (e: RemoteException) {
                    // The loop only continues while info is empty, so after a RemoteException info
                    // is still empty and that empty value is assigned below.
                    Mlog.warn("Utils", e)
                }
                advertisingIdInfo = info
            }
        }
        metrixComponent.sessionFlow.apply {
            // These two handlers and the activity handlers below all receive this same session
            // flow as their state.
            sessionPausedRelay.filter(ForegroundFilter).justDo(onNext = ForegroundHandler(this))
            sessionPausedRelay.filter(BackgroundFilter).justDo(onNext = BackgroundHandler(this))
            appLifecycleListener.notifier.onActivityResumed().subscribe(
                onNext = ActivityResumeHandler(this),
                onError = ActivityResumeErrorHandler(this)
            )
            appLifecycleListener.notifier.onActivityPaused().subscribe(
                onNext = ActivityPauseHandler(this),
                onError = ActivityPauseErrorHandler(this)
            )
        }
        metrixComponent.userIdStore.apply {
            // A legacy user id is copied only when no current id exists, so an id that is already
            // stored takes precedence.
            if (userId.isEmpty()) {
                val legacyDatabase = legacyStore.legacyDatabase
                // This is the same guarded read as for the session number: errors or a non-String
                // value yield null.
                val legacyUserId = try {
                    synchronized(legacyDatabase) {
                        legacyDatabase.get("store", "metrix_user_id") as String?
                    }
                } catch (e: RuntimeException) {
                    null
                }
                if (legacyUserId != null) {
                    Mlog.info("UserApi", "Legacy userId was found for current user", "id" to legacyUserId)
                    userId = legacyUserId
                }
            }
            // The relay is completed only once an id is non-empty, which covers both an id that
            // was already stored and one that was just restored.
            if (userId.isNotEmpty()) {
                userIdHolder.userIdRelay.complete()
            }
        }
        metrixComponent.attributionManager.apply {
            activityLifecycle.notifier.onActivityCreated().justDo(onNext = AttributionCreatedHandler(this))
            // An attribution request is scheduled only if none was made yet and the install is
            // fresh. The task is handed to the lifecycle ready signal rather than run here.
            if (!isAttributionRequested) {
                if (installStateHelper.isFreshInstall()) {
                    lifecycleHolder.readySignal.wait(AttributionRequestTask(this))
                } else {
                    Mlog.debug(
                        "Attribution",
                        "This is not considered as a fresh installation. " +
                                "No request for attribution will be made."
                    )
                }
            }
        }
        Mlog.info(
            "Initialization",
            "Metrix module initialization completed.",
            "Engine" to "unity"
        )
    }
}
