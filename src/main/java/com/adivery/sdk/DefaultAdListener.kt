/*
 * Gives AdCallback subclasses empty defaults, so callers override only the events they need.
 */
package com.adivery.sdk

open class DefaultAdListener : AdCallback() {
    open fun onLoaded() {}
    override fun onAdShowFailed(reason: String) {}
    override fun onAdClicked() {}
    override fun onAdLoadFailed(reason: String) {}
}
