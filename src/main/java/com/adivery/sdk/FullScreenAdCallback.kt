/*
 * onAdLoaded stays as AdCallback defines it; the other hooks start as no-ops.
 */
package com.adivery.sdk

/**
 * Gives no-op defaults, so subclasses override only needed events.
 */
open class FullScreenAdCallback : AdCallback() {

    override fun onAdLoadFailed(reason: String) { }

    override fun onAdClicked() { }

    override fun onAdShowFailed(reason: String) { }

    open fun onAdShown() { }
}
