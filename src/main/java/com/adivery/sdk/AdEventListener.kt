/*
 * Every method is a no-op hook keyed by placement, so a subclass overrides only the events it
 * needs.
 */
package com.adivery.sdk

/**
 * Hears the full-screen ad events of every placement, or of one; each defaults to doing nothing.
 */
open class AdEventListener {
    open fun onAppOpenAdClicked(placement: String) {}

    open fun onAppOpenAdClosed(placement: String) {}

    open fun onAppOpenAdLoaded(placement: String) {}

    open fun onAppOpenAdShown(placement: String) {}

    open fun onInterstitialAdClicked(placement: String) {}

    open fun onInterstitialAdClosed(placement: String) {}

    open fun onInterstitialAdLoaded(placement: String) {}

    open fun onInterstitialAdShown(placement: String) {}

    open fun onRewardedAdClicked(placement: String) {}

    /**
     * The reward outcome arrives only with the close; there is no separate reward event here.
     */
    open fun onRewardedAdClosed(placement: String, rewarded: Boolean) {}

    open fun onRewardedAdLoaded(placement: String) {}

    open fun onRewardedAdShown(placement: String) {}

    /**
     * Carries a text message for a placement rather than an ad event.
     */
    open fun log(placement: String, message: String) {}
}
