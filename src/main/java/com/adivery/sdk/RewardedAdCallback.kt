/*
 * Gives the reward, click, shown and failure callbacks empty bodies, so subclasses override only
 * those they need.
 */
package com.adivery.sdk

abstract class RewardedAdCallback : FullScreenAdCallback() {
    open fun onRewarded(success: Boolean) {}
    override fun onAdClicked() {}
    override fun onAdShown() {}
    override fun onAdLoadFailed(reason: String) {}
    override fun onAdShowFailed(reason: String) {}
}
