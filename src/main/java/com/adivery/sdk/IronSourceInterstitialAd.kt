/*
 * Wraps a ready IronSource interstitial: availability and showing go straight to the IronSource
 * singleton, and the network key names the adapter.
 */
package com.adivery.sdk

import com.ironsource.mediationsdk.IronSource

internal class IronSourceInterstitialAd(private val network: IronSourceNetwork) : LoadedAd() {
    override fun show(onShowFailed: () -> Unit) {
        IronSource.showInterstitial()
    }

    override fun isAvailable(): Boolean {
        return IronSource.isInterstitialReady()
    }

    override fun getNetworkKey(): String {
        return network.key
    }
}
