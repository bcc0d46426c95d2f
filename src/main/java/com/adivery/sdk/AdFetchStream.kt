/*
 * Runs one placement's ad fetch as a retryable load. buildLoad registers a forwarder on the
 * callback, asks the adapter for an ad response, picks this network's parameters and loads through
 * a network loader on the main thread. Loaded ads reach the stream's value through the forwarder,
 * and canLoad reads that value.
 */
package com.adivery.sdk

import android.content.Context

/**
 * Fetches ads for one placement of an adapter and loads them through the network's loader.
 */
internal class AdFetchStream<T : AdCallback>(
    retryOnError: Boolean,
    private val adapter: AdNetworkAdapter,
    private val callback: T,
    private val context: Context,
    private val placementId: String,
    private val placementType: String,
    private var responseCache: AdResponse?,
    private val count: Int,
    private val loaderCreator: () -> AdLoaderFactory<T>?,
    private val network: NetworkConfig,
    private val show: (Context, () -> Unit) -> Unit
) : RetryableLoader<LoadedAd, Context>(retryOnError) {
    private val loadListener = ResultForwarder(adapter, this)
    override fun buildLoad(): AdFuture<Void?> {
        AdLogger.logDebug("${adapter.key} fetching new ad")
        callback.addOnAdLoadListener(loadListener)
        return adapter.fetchAd(
            context,
            adapter.adivery,
            placementId,
            placementType,
            responseCache,
            count
        ).thenAccept { res ->
            responseCache = null
            // Takes the first network in the response with a matching id. With no match or a null
            // response, params fall back to the configured network data.
            val networkConfig: NetworkConfig? =
                res?.networks?.firstOrNull { net -> net?.networkId == network.networkId }
            val loader = loaderCreator()
            val params = networkConfig?.data ?: network.data
            // If loaderCreator returns null, no load runs, so neither the load callbacks nor a
            // retry fire.
            val adLoader = loader?.createLoader(context, params, callback)
            SdkUtils.runOnMainThread {
                adLoader?.load(object : AdLoadTask.AdLoaderCallbacks {
                    override fun onLoaded() {
                        network.events.forwardEvents("fill")
                    }

                    // A failed load records no_fill, reports the reason to the callback and
                    // schedules another attempt.
                    override fun onFailed(reason: String) {
                        network.events.forwardEvents("no_fill")
                        callback.onAdLoadFailed("${adapter.key} load failed: $reason")
                        this@AdFetchStream.scheduleRetry()
                    }
                })
            }
        }
    }

    override fun prepare(): AdFuture<Void?> {
        return AdFuture.of { }
    }

    override fun canLoad(): Boolean {
        // Gives false when value is null or the stored ad is not available.
        return value?.isAvailable() == true
    }

    override fun show(c: Context, onShowFailed: (() -> Unit)?) {
        show.invoke(c, onShowFailed ?: {})
    }

    override fun notifyError(error: String) {
        callback.onAdShowFailed(error)
    }

}
