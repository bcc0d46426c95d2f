/*
 * Wraps an interstitial callback so each event reaches it on the main thread and showing is
 * limited by an impression cap for one placement. On load, the caller gets a substitute ad whose
 * show asks the ImpressionCap first. onAdShown records the impression before forwarding, so later
 * canShow checks count it.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.runOnMainThread

class ImpressionCappedCallback(
    private val placementId: String,
    private val manager: ImpressionCap,
    private val callback: InterstitialAdCallback
) : InterstitialAdCallback() {
    override fun onAdLoadStarted() {
        runOnMainThread { callback.onAdLoadStarted() }
    }

    override fun onAdLoaded(loadedAd: LoadedAd) {
        super.onAdLoaded(loadedAd)
        runOnMainThread {
            callback.onAdLoaded(
                object : AdiveryAdBase() {
                    override fun show(onShowFailed: () -> Unit) {
                        if (manager.canShow(placementId)) {
                            loadedAd.show(onShowFailed)
                        } else {
                            // A refused show is reported through this class's own onAdShowFailed,
                            // which reaches the callback on the main thread; onShowFailed is not
                            // invoked.
                            onAdShowFailed("Impression Cap exceeded.")
                        }
                    }
                }
            )
        }
    }

    override fun onAdLoadFailed(reason: String) {
        runOnMainThread { callback.onAdLoadFailed(reason) }
    }

    override fun onAdShowFailed(reason: String) {
        runOnMainThread { callback.onAdShowFailed(reason) }
    }

    override fun onAdShown() {
        manager.recordImpression(placementId)
        runOnMainThread { callback.onAdShown() }
    }

    override fun onAdClicked() {
        runOnMainThread { callback.onAdClicked() }
    }

    override fun onAdClosed() {
        runOnMainThread { callback.onAdClosed() }
    }
}
