package com.adivery.sdk

/**
 * Gives empty default bodies for load, show, click and native-ad callbacks, so subclasses override
 * only what they need.
 */
abstract class SimpleAdListener : AdCallback() {
    override fun onAdLoadFailed(reason: String) {
    }

    override fun onAdShowFailed(reason: String) {
    }

    open fun onAdShown() {
    }

    override fun onAdClicked() {
    }

    open fun onAdLoaded(ad: AdiveryNativeAd) {
    }

}
