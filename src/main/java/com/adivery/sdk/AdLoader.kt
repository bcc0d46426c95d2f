/*
 * Loads ads for one placement from several ad networks and shows one that is ready. startRace
 * stores the callback and creates a retrying request. Its prepare step stores the fetched
 * placement response in config. Its load step asks each configured network's adapter to load
 * through the subclass's loadNetworkAd, then records those adapters as the request's value.
 * canLoad and showAd both go through that request, so startRace must run first because
 * objectStream is lateinit. If the chosen network fails to show, one other ready network is tried.
 */
package com.adivery.sdk

import android.content.Context

internal abstract class AdLoader<T : AdCallback, F>(val adivery: AdiverySdk) {
    private val networks = ArrayList<AdNetworkAdapter>()
    lateinit var objectStream: RetryableLoader<ArrayList<AdNetworkAdapter>, Context>
    lateinit var callback: T
    /**
     * Placement response written by the request's prepare step and null before it; loadAds treats
     * a null or empty network list as having no ad.
     */
    var config: AdResponse? = null

    fun canLoad(): Boolean = objectStream.canLoad()

    fun startRace(
        context: Context,
        placementId: String,
        placementType: String,
        callback: T,
        count: Int = 1,
        retryOnError: Boolean = true
    ) {
        this.callback = callback
        // Each call replaces the previous request, so later canLoad and showAd calls only see
        // adapters from the latest race.
        objectStream = AdLoaderRequest(
            retryOnError,
            context,
            this,
            placementId,
            placementType,
            count,
            callback
        )
        objectStream.loadWithRetry()
    }

    open fun showAd(context: Context) {
        if (objectStream.canLoad()) {
            objectStream.show(context)
        } else {
            // A missing ad is reported through the load-failed callback, not as a show failure.
            callback.onAdLoadFailed("No Ad Available at the moment")
        }
    }

    private class AdLoaderRequest<T : AdCallback>(
        retryOnError: Boolean,
        val context: Context,
        private val adLoader: AdLoader<T, *>,
        private val placementId: String,
        private val placementType: String,
        private val count: Int,
        private val callback: T
    ) : RetryableLoader<ArrayList<AdNetworkAdapter>, Context>(retryOnError) {

        /**
         * Returns true as soon as any recorded adapter's stream for this placement can load, and
         * false while value holds no adapters.
         */
        public override fun canLoad(): Boolean {
            value?.forEach {
                if (it.findPlacement(placementId)?.stream?.canLoad() == true) {
                    return true
                }
            }
            return false
        }

        public override fun prepare(): AdFuture<Void?> {
            return AppInitializer.loadPlacementAsync(
                context,
                adLoader.adivery,
                placementId,
                placementType,
                count
            ).thenAccept {
                applyConfig(adLoader, it)
            }
        }

        /**
         * Only the first network whose stream is ready is asked to show.
         */
        override fun show(context: Context, onShowFailed: (() -> Unit)?) {
            value?.forEach {
                val placementStream = it.findPlacement(placementId)?.stream
                if (placementStream?.canLoad() == true) {
                    // When this ad fails to show, show the first other network that has an ad ready
                    placementStream.show(context) {
                        // With networks A, B and C, if A fails to show, A is dropped by key, then
                        // B is shown if its stream can load, otherwise C; if neither can, nothing
                        // more happens.
                        value?.let { networks ->
                            val currentNetworkKey = it.key

                            // Leaves out the network that failed, so the follow-up ad comes from a
                            // different network.
                            val firstLoaded = networks
                                .filter { network -> network.key != currentNetworkKey }
                                .map { network -> network.findPlacement(placementId)?.stream }
                                .firstOrNull { stream -> stream?.canLoad() == true }
                            firstLoaded?.show(context)
                        }
                    }
                    // Returning here ends the outer loop, so one network at a time is asked to
                    // show.
                    return
                }
            }
        }

        override fun notifyError(message: String) {
            callback.onAdLoadFailed(message)
        }

        /**
         * Runs loadAds through AdFuture.supplyAsync; the Void result is always null.
         */
        override fun buildLoad(): AdFuture<Void?> {
            return AdFuture.supplyAsync {
                loadAds(adLoader, callback, this, context, placementId)
            }
        }

        companion object {
            private fun <T : AdCallback> loadAds(
                adLoader: AdLoader<T, *>,
                callback: T,
                request: AdLoaderRequest<T>,
                context: Context,
                placementId: String
            ): Void? {
                val availableAdapters = ArrayList<AdNetworkAdapter>()
                // A missing or empty network list reports a load failure and leaves value
                // unchanged.
                if (!adLoader.config?.networks.isNullOrEmpty()) {
                    adLoader.config?.networks?.forEach {
                        if (it != null) {
                            // Networks whose id has no registered adapter are skipped, so value
                            // can hold fewer adapters than config lists.
                            adLoader.adivery.findAdapter(it.networkId)?.let { adapter ->
                                availableAdapters.add(adapter)
                                // config cannot be null here, because the check above only passes
                                // when it has networks.
                                adLoader.loadNetworkAd(
                                    context,
                                    placementId,
                                    it,
                                    adapter,
                                    adLoader.config!!,
                                    adLoader.callback
                                )
                            }
                        }
                    }
                    // Recorded after loads have started on every matched network; canLoad and show
                    // search only these adapters.
                    request.value = availableAdapters
                } else {
                    callback.onAdLoadFailed("No Ad found to show")
                }
                return null
            }

            private fun <T : AdCallback> applyConfig(
                adLoader: AdLoader<T, *>,
                response: AdResponse?
            ) {
                adLoader.config = response
            }
        }
    }

    /**
     * Subclass hook that starts one network's load for the placement and reports through callback.
     */
    abstract fun loadNetworkAd(
        context: Context,
        placementId: String,
        adNetwork: NetworkConfig,
        networkAdapter: AdNetworkAdapter,
        config: AdResponse,
        callback: T
    )
}
