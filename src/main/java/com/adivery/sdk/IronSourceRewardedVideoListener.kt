/*
 * Forwards IronSource rewarded video events to RewardedAdCallback. The reward event only sets
 * isRewarded on the format, and the result is delivered when the ad closes, after which the
 * listener is removed. Availability changes become load success or load failure.
 */
package com.adivery.sdk

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

internal class IronSourceRewardedVideoListener(
    private val callback: RewardedAdCallback,
    private val format: IronSourceRewardedVideoFormat,
    private val network: IronSourceNetwork
) : RewardedVideoListener {

    override fun onRewardedVideoAdClicked(placement: Placement?) {
        callback.onAdClicked()
    }

    override fun onRewardedVideoAdClosed() {
        // Reports the recorded flag, so closing before the reward event gives false; removing the
        // listener stops later events from reaching this callback.
        callback.onRewarded(format.isRewarded)
        IronSource.removeRewardedVideoListener()
    }

    override fun onRewardedVideoAdOpened() {
        callback.onAdShown()
    }

    override fun onRewardedVideoAdRewarded(placement: Placement?) {
        format.isRewarded = true
    }

    override fun onRewardedVideoAdStarted() {}

    override fun onRewardedVideoAdEnded() {}

    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        callback.onAdShowFailed(error?.errorMessage ?: "Internal error")
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        if (!available) {
            callback.onAdLoadFailed("No Ad found to show")
        } else {
            callback.onAdLoaded(IronSourceRewardedAvailableAd(network))
        }
    }
}
