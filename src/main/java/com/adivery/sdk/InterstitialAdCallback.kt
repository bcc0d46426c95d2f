/*
 * Adds close, fill, completion and load-start hooks; InterstitialAdLoader turns completion into
 * close.
 */
package com.adivery.sdk

/**
 * Interstitial events beyond FullScreenAdCallback's; each defaults to doing nothing.
 */
open class InterstitialAdCallback : FullScreenAdCallback() {
    open fun onAdClosed() {}

    open fun onAdFill() {}

    open fun onAdCompleted() {}

    open fun onAdLoadStarted() {}
}
