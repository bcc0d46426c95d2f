/*
 * Native counterpart of LoadGuardCallback: each event reaches the wrapped listener only while
 * loader.isLoaded() is true.
 */
package com.adivery.sdk

internal class NativeLoadGuardCallback(
    private val loader: AdLoadTask,
    private val callback: SimpleAdListener
) : SimpleAdListener() {
    /**
     * The native ad goes to the listener first, and then the loader is marked loaded.
     */
    override fun onAdLoaded(ad: AdiveryNativeAd) {
        if (loader.isLoaded()) {
            callback.onAdLoaded(ad)
            loader.notifyLoaded()
        }
    }

    /**
     * Load failures are sent to the loader, never to the wrapped listener.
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
}
