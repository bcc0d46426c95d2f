package com.adivery.sdk

/**
 * Interstitial events beyond AdCallback2's; each defaults to doing nothing.
 */
open class InterstitialAdCallback : AdCallback2() {
    open fun onAdClosed() {}

    open fun onAdFill() {}

    open fun onAdCompleted() {}

    open fun onAdLoadStarted() {}
}
