/*
 * loadNetworkAd asks the adapter for a stream built from three parts: an InterstitialAdCallback
 * that forwards events to the caller, a factory for the adapter's static interstitial, and a show
 * function. A close is forwarded and then the placement's stream is refreshed. A show checks the
 * impression cap first.
 */
package com.adivery.sdk

import android.content.Context

/**
 * Loads interstitial ads through a network adapter and relays each adapter event to the caller's
 * ImpressionCappedCallback; the twin of RewardedAdLoader.
 */
internal class InterstitialAdLoader(adivery: AdiverySdk) : AdLoader<ImpressionCappedCallback, Context>(adivery) {

    override fun loadNetworkAd(
        context: Context,
        placementId: String,
        adNetwork: NetworkConfig,
        networkAdapter: AdNetworkAdapter,
        config: AdResponse,
        callback: ImpressionCappedCallback
    ) {
        networkAdapter.createStream(context, placementId, "INTERSTITIAL", adNetwork, config, object : InterstitialAdCallback() {
            override fun onAdLoaded(loadedAd: LoadedAd) {
                // super runs before the caller hears about the load.
                super.onAdLoaded(loadedAd)
                callback.onAdLoaded(loadedAd)
            }

            override fun onAdClicked() = callback.onAdClicked()

            override fun onAdShown() = callback.onAdShown()

            override fun onAdClosed() {
                callback.onAdClosed()
                // The next ad is loaded once this one is closed.
                networkAdapter.findPlacement(placementId)?.stream?.refresh()
            }

            // A network that reports only the end of the show (Unity Ads) closes the ad there.
            override fun onAdCompleted() = onAdClosed()

            override fun onAdLoadFailed(reason: String) = callback.onAdLoadFailed(reason)

            override fun onAdShowFailed(reason: String) = callback.onAdShowFailed(reason)
        }, { networkAdapter.createStaticInterstitial() }, { _, show ->
            val stream = networkAdapter.findPlacement(placementId)?.stream
            // Refuse to show once the placement's impression cap is reached
            if (adivery.impressionCaps?.canShow(placementId) == false) {
                callback.onAdShowFailed("Impression Cap exceeded.")
            } else {
                // A null stream or value shows nothing and reports no failure.
                stream?.value?.show(show)
            }
            // The value is cleared after every attempt, whether capped or shown.
            stream?.updateValue(null)
        })
    }
}
