/*
 * Wraps an interstitial callback so that each event is forwarded only while loader.isLoaded() is
 * true; otherwise the event is dropped.
 */
package com.adivery.sdk

internal class LoadGuardCallback(
    private val loader: AdLoadTask,
    private val callback: InterstitialAdCallback
) : InterstitialAdCallback() {
    /**
     * The ad reaches the wrapped callback before the loader is told the load succeeded.
     */
    override fun onAdLoaded(ad: LoadedAd) {
        if (loader.isLoaded()) {
            callback.onAdLoaded(ad)
            loader.notifyLoaded()
        }
    }

    /**
     * Failures go to the loader instead of the wrapped callback, so the task's own failure path
     * reports them.
     */
    override fun onAdLoadFailed(reason: String) {
        if (loader.isLoaded()) {
            loader.notifyFailed(reason)
        }
    }

    override fun onAdShown() {
        if (loader.isLoaded()) {
            callback.onAdShown()
        }
    }

    override fun onAdShowFailed(reason: String) {
        if (loader.isLoaded()) {
            callback.onAdShowFailed(reason)
        }
    }

    override fun onAdClicked() {
        if (loader.isLoaded()) {
            callback.onAdClicked()
        }
    }

    override fun onAdFill() {
        if (loader.isLoaded()) {
            callback.onAdFill()
        }
    }

    override fun onAdClosed() {
        if (loader.isLoaded()) {
            callback.onAdClosed()
        }
    }

    override fun onAdCompleted() {
        if (loader.isLoaded()) {
            callback.onAdCompleted()
        }
    }
}
