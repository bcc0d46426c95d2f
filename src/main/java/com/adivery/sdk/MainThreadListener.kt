package com.adivery.sdk

/**
 * Passes each SimpleAdListener event to delegate inside runOnMainThread. Events not overridden
 * here never reach delegate.
 */
class MainThreadListener(private val delegate: SimpleAdListener) : SimpleAdListener() {
    override fun onAdLoaded(ad: LoadedNativeAd) {
        runOnMainThread { delegate.onAdLoaded(ad) }
    }

    override fun onAdLoadFailed(reason: String) {
        runOnMainThread { delegate.onAdLoadFailed(reason) }
    }

    override fun onAdShown() {
        runOnMainThread { delegate.onAdShown() }
    }

    override fun onAdShowFailed(reason: String) {
        runOnMainThread { delegate.onAdShowFailed(reason) }
    }

    override fun onAdClicked() {
        runOnMainThread { delegate.onAdClicked() }
    }
}
