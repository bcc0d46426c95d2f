/*
 * A rewarded video reported available by IronSource; it checks availability live through
 * IronSource and shows through the same singleton.
 */
package com.adivery.sdk

import com.ironsource.mediationsdk.IronSource

internal class IronSourceRewardedAvailableAd(private val network: IronSourceNetwork) : LoadedAd() {
    override fun getNetworkKey(): String {
        return network.key
    }

    override fun isAvailable(): Boolean {
        return IronSource.isRewardedVideoAvailable()
    }

    override fun show(onShowFailed: () -> Unit) {
        IronSource.showRewardedVideo()
    }
}
