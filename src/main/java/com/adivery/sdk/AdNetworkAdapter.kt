package com.adivery.sdk

import android.app.Application
import android.content.Context
import org.json.JSONObject

/**
 * The base class for ad network adapters.
 *
 * All network adapters must extend from this class. All ad formats supported by the SDK must be
 * implemented as separate methods in this class.
 *
 * @property key the name of the network adapter.
 * @property className the network SDK class name, e.g. `com.example.Network`.
 */
internal abstract class AdNetworkAdapter(val key: String, val className: String) {

    /**
     * The [Application] instance needed for the network - if it requires it.
     */
    lateinit var application: Application
        private set

    /**
     * The [AdiverySdk] instance.
     */
    lateinit var adivery: AdiverySdk

    /**
     * The params that configure the network's behaviour.
     */
    lateinit var params: JSONObject
        private set

    /**
     * The current test mode state.
     */
    var testMode: Boolean = false
        private set

    /**
     * One entry per placement id, because createStream returns early when findPlacement already
     * matches the id.
     */
    private val placements = arrayListOf<PlacementEntry<LoadedAd>>()

    /**
     * Initializes this ad network.
     *
     * @param adivery the [AdiverySdk] instance.
     * @param params the params JSON object that defines this network's behaviour.
     * @param testMode true if currently running in test mode. I.e.: should show test ads.
     */
    fun initialize(adivery: AdiverySdk, params: JSONObject, testMode: Boolean) {
        // All fields are assigned before start() so that start() can read params, application and
        // testMode; reading them before initialize throws UninitializedPropertyAccessException.
        this.adivery = adivery
        this.params = params
        application = adivery.application
        this.testMode = testMode
        this.start()
    }

    /**
     * Called when the ad network is started.
     */
    abstract fun start()

    /**
     * Called when the test mode state is changed.
     *
     * @param testMode the new test mode state.
     */
    abstract fun onTestModeChanged(testMode: Boolean)

    /**
     * Creates a banner ads loader.
     * @param bannerSize the banner size.
     */
    open fun createBanner(bannerSize: AdSize): BaseAdLoaderFactory {
        // Default for every format; an adapter overrides only the formats it supports.
        throw AdArgumentException("$key adapter does not support banner")
    }

    /**
     * Creates an interstitial ads loader.
     */
    open fun createStaticInterstitial(): InterstitialAdapter {
        throw AdArgumentException("$key adapter does not support static interstitial")
    }

    /**
     * Creates a Rewarded Interstitial ads loader.
     */
    open fun createRewardedInterstitial(): RewardedAdapter {
        throw AdArgumentException("$key adapter does not support rewarded interstitial")
    }

    /**
     * Creates a native ads loader.
     */
    open fun createNative(): NativeAdapter {
        throw AdArgumentException("$key adapter does not support native")
    }

    /**
     * Checks if the network SDK's class exists or not.
     */
    open fun isClassAvailable(): Boolean = try {
        // Class.forName also initializes the class; only ClassNotFoundException maps to false,
        // while other errors propagate.
        Class.forName(className); true
    } catch (e: ClassNotFoundException) {
        false
    }

    // Fetch Stream
    fun <T : AdCallback> createStream(
        context: Context,
        placementId: String,
        placementType: String,
        network: NetworkConfig,
        response: AdResponse,
        callback: T,
        loaderCreator: () -> AdLoaderFactory<T>?,
        show: (Context, () -> Unit) -> Unit,
        count: Int = 1,
        retryOnError: Boolean = true
    ) {
        // A second call for a known id, matched by either id, creates no stream, and its callback
        // and response are ignored.
        val existingPlacement = findPlacement(placementId)
        if (existingPlacement != null) return
        val stream: RetryableLoader<LoadedAd, Context> = AdFetchStream(
            retryOnError,
            this,
            callback,
            context,
            placementId,
            placementType,
            response,
            count,
            loaderCreator,
            network,
            show
        )
        // Resolved before the entry is added, so findPlacement can match by the network's own id
        // as well.
        val networkPlacementId = resolveNetworkPlacement(placementId, network)
        placements.add(PlacementEntry(placementId, networkPlacementId, network, stream))
        // Loading starts only after the entry is registered, so lookups made during loading find
        // it.
        stream.loadWithRetry()
    }

    abstract fun resolveNetworkPlacement(
        placementId: String,
        network: NetworkConfig
    ): String

    abstract fun fetchAd(
        context: Context,
        adiverySdk: AdiverySdk,
        placementId: String,
        placementType: String,
        oldAdResponse: AdResponse?,
        count: Int
    ): AdFuture<AdResponse?>

    /**
     * The network placement id is checked first, so an entry whose networkPlacement equals the
     * given id wins over one whose placementId does.
     */
    fun findPlacement(placementId: String): PlacementEntry<LoadedAd>? {
        return placements.find { it.networkPlacement == placementId }
            ?: placements.find { it.placementId == placementId }
    }

    /**
     * Matches on placementId only, unlike findPlacement; the stream is stopped before the entry is
     * dropped.
     */
    internal fun removePlacement(placementId: String) {
        placements.find { it.placementId == placementId }
            ?.run {
                stream.stop()
                placements.remove(this)
            }
    }

    companion object
}
