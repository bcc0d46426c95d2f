/*
 * Forwards a SimpleAdListener's load, show and click events to a delegate. Each call is posted
 * through runOnMainThread, so the delegate's UI code runs on the main thread whatever thread
 * raised the event.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.runOnMainThread

class MainThreadListener(private val delegate: SimpleAdListener) : SimpleAdListener() {
    override fun onAdLoaded(ad: AdiveryNativeAd) {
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
