/*
 * Translates IronSource interstitial events into the SDK's InterstitialAdCallback, turning the
 * ready event into a loaded IronSourceInterstitialAd. Show success maps to onAdShown, the opened
 * event is ignored, and missing error messages fall back to fixed strings.
 */
package com.adivery.sdk

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

internal class IronSourceInterstitialListener(
    private val callback: InterstitialAdCallback,
    private val network: IronSourceNetwork
) : InterstitialListener {
    override fun onInterstitialAdReady() {
        callback.onAdLoaded(IronSourceInterstitialAd(network))
    }

    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        callback.onAdShowFailed(error?.errorMessage ?: "Internal error")
    }

    override fun onInterstitialAdClicked() {
        callback.onAdClicked()
    }

    override fun onInterstitialAdClosed() {
        callback.onAdClosed()
    }

    override fun onInterstitialAdOpened() {}

    override fun onInterstitialAdShowSucceeded() {
        callback.onAdShown()
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
        callback.onAdLoadFailed(error?.errorMessage ?: "No Ad found to show")
    }
}
