/*
 * Loads rewarded ads through a network adapter's stream and relays the stream's callbacks to a
 * CappedAdListener. createStream receives three pieces. The first is the callback relay. The
 * second is a factory that sets the reward listener and then builds the adapter's rewarded loader.
 * The third is a show routine that checks the impression cap, shows or hands over the stream's
 * current ad, and then clears it.
 */
package com.adivery.sdk

import android.app.Activity
import android.content.Context

internal class RewardedAdLoader(adivery: AdiverySdk) : AdLoader<CappedAdListener, Context>(adivery) {

    override fun loadNetworkAd(
        context: Context,
        placementId: String,
        adNetwork: NetworkConfig,
        networkAdapter: AdNetworkAdapter,
        response: AdResponse,
        callback: CappedAdListener
    ) {
        networkAdapter.createStream(context, placementId, "REWARDED", adNetwork, response, object : RewardedAdCallback() {
            override fun onAdClicked() {
                callback.onAdClicked()
            }

            override fun onAdLoaded(loadedAd: LoadedAd) {
                // The base onAdLoaded runs before the listener is told.
                super.onAdLoaded(loadedAd)
                callback.onAdLoaded(loadedAd)
            }

            override fun onRewarded(success: Boolean) {
                callback.onRewarded(success)
                // The stream is refreshed after every reward report, whether success is true or
                // false.
                networkAdapter.findPlacement(placementId)?.stream?.refresh()
            }

            override fun onAdShown() {
                callback.onAdShown()
            }

            override fun onAdLoadFailed(reason: String) {
                callback.onAdLoadFailed(reason)
            }

            override fun onAdShowFailed(reason: String) {
                callback.onAdShowFailed(reason)
            }
        }, {
            // The reward listener is set before the loader is created, and it forwards a
            // "complete" event for the response.
            callback.setRewardListener {
                response.events.forwardEvents("complete")
            }
            networkAdapter.createRewardedInterstitial()
        }, { showContext, show ->
            val placement = networkAdapter.findPlacement(placementId)
            val ad = placement?.stream?.value

            // Refuse to show once the placement's impression cap is reached
            if (adivery.impressionCaps?.canShow(placementId) == false) {
                callback.onAdShowFailed("Impression Cap exceeded.")
            } else if (showContext is Activity && ad is ActivityAwareAd) {
                ad.onActivityCreated(showContext)
            } else {
                // When the stream holds no ad, nothing is shown and no failure callback runs.
                ad?.show(show)
            }
            // The value is cleared after every branch, even the capped one, so a later show finds
            // no ad until the stream gets a new value.
            networkAdapter.findPlacement(placementId)?.stream?.updateValue(null)
        })
    }
}
