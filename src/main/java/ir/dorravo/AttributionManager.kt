/*
 * requestAttribution sends at most one request while the persisted isAttributionRequested flag is
 * set. On success, attributionReceived stores the data, marks it sent, notifies the listener on
 * the UI executor and passes any deeplink on. On failure, the flag is cleared and requestFailed is
 * set in memory, so the next Activity creation retries through AttributionCreatedHandler.
 */
package ir.dorravo

import android.net.Uri
import ir.dorravo.di.ComponentProvider
import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.providers.AppIdHolder
import ir.dorravo.providers.LifecycleHolder
import ir.dorravo.providers.LifecycleHolderProvider
import ir.dorravo.sessionflow.AppLifecycleListener
import ir.dorravo.state.AdvertisingIdState
import ir.dorravo.state.InstallStateHelper
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Asks the server once, on a fresh install, what the install is attributed to, with the user id,
 * the tracker token, the store name and (when device id collection is on) the advertising id. The
 * answer is kept, goes to the listener, and its deeplink to the deeplink manager.
 */
internal class AttributionManager(
    val activityLifecycle: AppLifecycleListener,
    val installStateHelper: InstallStateHelper,
    val lifecycleHolder: LifecycleHolder,
    private val attributionService: AttributionService,
    private val userIdStore: UserIdStore,
    private val userConfiguration: UserConfiguration,
    private val advertisingIdState: AdvertisingIdState,
    private val deeplinkManager: DeeplinkManager,
    metrixStorage: MetrixStorage
) {
    var listener: OnAttributionChangeListener? = null
    var attributionData by metrixStorage.storedObject("attribution_data", AttributionData(), AttributionData::class.java)
    /**
     * Set true only by attributionReceived and never cleared in this class.
     */
    var attributionSent by metrixStorage.storedBoolean("attribution_sent", false)
    var isAttributionRequested by metrixStorage.storedBoolean("attribution_requested", false)

    /**
     * Set when the request failed; the next Activity created sends it again.
     */
    var requestFailed = false

    fun requestAttribution() {
        // The flag is set before the call, so a second call while one is pending returns at once.
        // It is cleared only on failure.
        if (isAttributionRequested) return
        isAttributionRequested = true
        requestFailed = false
        val request = mapOf(
            "userId" to userIdStore.userId,
            "trackerToken" to userConfiguration.trackerToken,
            "storeName" to userConfiguration.storeName,
            "advertisingId" to advertisingIdState.advertisingIdInfo.advertisingId
                .takeIf { userConfiguration.deviceIdCollectionEnabled }
        )
        attributionService.requestAttribution(AppIdHolder.appId, request.filterValues { it != null })
            .callBy(::attributionReceived) {
                Mlog.warn("Attribution", it)
                // Clearing the flag reopens the guard above so a retry can pass it.
                isAttributionRequested = false
                requestFailed = true
            }
    }

    private fun attributionReceived(data: AttributionData) {
        Mlog.info("Attribution", "Attribution data received", "Data" to data)
        attributionData = data
        attributionSent = true
        // The listener is read at arrival, so one set afterwards is not told about this answer.
        listener?.let { uiExecutor(AttributionChangeNotifier(it, this)) }
        data.deeplink?.let { deeplinkManager.deeplinkReceived(Uri.parse(it)) }
    }
}

internal interface AttributionService {
    @POST("attribution")
    fun requestAttribution(
        @Header("App-Id") appId: String,
        @Body request: Map<String, String?>
    ): Call<AttributionData>
}

internal object AttributionManagerProvider : Provider<AttributionManager> {
    private var instance: AttributionManager? = null

    /**
     * The first get() builds the manager from the component registry and caches it, and later
     * calls return the same instance.
     */
    override fun get(): AttributionManager = instance ?: ComponentProvider().run {
        AttributionManager(
            sessionFlow.appLifecycleListener,
            installStateHelper,
            LifecycleHolderProvider.get(),
            ComponentRegistry.metrixInternalComponent.networkCourier().retrofit
                .create(AttributionService::class.java),
            userIdStore,
            userConfiguration,
            advertisingIdState,
            deeplinkManager,
            ComponentRegistry.referrerComponent.metrixStorage()
        )
    }.also { instance = it }
}

/**
 * An Activity created after a failed request sends the request again.
 */
internal class AttributionCreatedHandler(private val attributionManager: AttributionManager) :
    (android.app.Activity) -> Unit {
    override fun invoke(activity: android.app.Activity) {
        // requestAttribution resets requestFailed to false, so after a success or while a request
        // is pending this does nothing.
        if (attributionManager.requestFailed) attributionManager.requestAttribution()
    }
}

internal class AttributionRequestTask(private val attributionManager: AttributionManager) : () -> Unit {
    /**
     * Repeated runs send no second request while the requested flag is set.
     */
    override fun invoke() = attributionManager.requestAttribution()
}
