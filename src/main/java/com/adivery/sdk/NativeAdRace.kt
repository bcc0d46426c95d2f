/*
 * Each network in the response is registered with one shared race before its adapter starts a
 * native stream. The adapters' results therefore meet in the race instead of reaching the caller
 * directly.
 */
package com.adivery.sdk

import android.content.Context

/**
 * Loads a native placement from every network in the response, through an AdNetworkRace that
 * hands the caller the ad of the first network in priority order.
 */
internal class NativeAdRace(adivery: AdiverySdk, private val count: Int, private val retryOnError: Boolean) :
    AdLoader<SimpleAdListener, Context>(adivery) {
    private val race = AdNetworkRace()

    override fun loadNetworkAd(
        context: Context,
        placementId: String,
        adNetwork: NetworkConfig,
        networkAdapter: AdNetworkAdapter,
        config: AdResponse,
        callback: SimpleAdListener
    ) {
        // addNetwork returns the callback this network reports through. The caller's callback sees
        // only what the race passes on.
        val raceCallback = race.addNetwork(callback, adNetwork.networkId)
        networkAdapter.removePlacement(placementId)
        // count and retryOnError come from the constructor, so every network in one race streams
        // with the same values.
        networkAdapter.createStream(context, placementId, "NATIVE", adNetwork, config, raceCallback, { networkAdapter.createNative() }, { _, _ -> },
            count, retryOnError)
    }
}
