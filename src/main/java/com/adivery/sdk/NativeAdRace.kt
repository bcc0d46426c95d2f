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
        nc: NetworkConfig,
        an: AdNetworkAdapter,
        config: AdResponse,
        callback: SimpleAdListener
    ) {
        val raceCallback = race.addNetwork(callback, nc.networkId)
        an.removePlacement(placementId)
        an.createStream(context, placementId, "NATIVE", nc, config, raceCallback, { an.createNative() }, { _, _ -> },
            count, retryOnError)
    }
}
