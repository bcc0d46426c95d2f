/*
 * Wraps a rewarded-ad callback so that each of its events is delivered on the main thread and
 * showing a loaded ad is subject to an impression cap for one placement. On load, the caller
 * receives a substitute ad whose show asks the cap first and, if refused, reports a show failure
 * through this listener instead of showing. Each shown ad is recorded against the cap.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.runOnMainThread

internal class CappedAdListener(
    private val placementId: String,
    private val manager: ImpressionCap,
    private val callback: RewardedAdCallback
) : RewardedAdCallback() {

    private var rewardListener: (() -> Unit)? = null

    override fun onAdClicked() {
        runOnMainThread {
            callback.onAdClicked()
        }
    }

    override fun onAdLoadFailed(reason: String) {
        runOnMainThread {
            callback.onAdLoadFailed(reason)
        }
    }

    override fun onAdLoaded(loadedAd: LoadedAd) {
        // The base class handling runs first, on the calling thread, before the caller is
        // notified.
        super.onAdLoaded(loadedAd)

        runOnMainThread {
            callback.onAdLoaded(object : AdiveryAdBase() {
                override fun show(onShowFailed: () -> Unit) {
                    if (manager.canShow(placementId)) {
                        loadedAd.show(onShowFailed)
                    } else {
                        this@CappedAdListener.onAdShowFailed("Impression Cap exceeded.")
                    }
                }
            })
        }
    }

    override fun onAdShowFailed(reason: String) {
        runOnMainThread {
            callback.onAdShowFailed(reason)
        }
    }

    override fun onAdShown() {
        // Recorded on the calling thread before the posted callback, so a later canShow check
        // already counts this impression.
        manager.recordImpression(placementId)
        runOnMainThread {
            callback.onAdShown()
        }
    }

    fun setRewardListener(rewardedListener: () -> Unit) {
        rewardListener = rewardedListener
    }

    override fun onRewarded(watchedEnough: Boolean) {
        runOnMainThread {
            // The reward listener runs only for a true flag, and it runs before the wrapped
            // callback's onRewarded.
            if (watchedEnough) {
                rewardListener?.invoke()
            }
            callback.onRewarded(watchedEnough)
        }
    }
}
