/*
 * A loaded IronSource rewarded video that shows through the IronSource singleton and reports its
 * network key.
 */
package com.adivery.sdk

import com.ironsource.mediationsdk.IronSource

internal class IronSourceRewardedAd(private val network: IronSourceNetwork) : LoadedAd() {
    override fun getNetworkKey(): String {
        return network.key
    }

    override fun show(onShowFailed: () -> Unit) {
        IronSource.showRewardedVideo()
    }
}
