/*
 * Loads IronSource rewarded video. It initializes IronSource with the network's app_key when not
 * yet initialized and given an Activity. It then registers a listener that shares this format's
 * isRewarded flag. It reports a loaded ad at once when a video is already available; otherwise the
 * listener's availability event reports it.
 */
package com.adivery.sdk

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import org.json.JSONObject

internal class IronSourceRewardedVideoFormat(private val network: IronSourceNetwork) :
    RewardedAdapter() {
    var isRewarded = false

    override fun load(context: Context, params: JSONObject, callback: RewardedAdCallback) {
        if (!network.initialized && context is Activity) {
            val key = network.params.getString("app_key")
            IronSource.init(context, key)
            network.initialized = true
        }
        IronSource.setRewardedVideoListener(IronSourceRewardedVideoListener(callback, this, network))
        if (IronSource.isRewardedVideoAvailable()) {
            AdLogger.logDebug("IS: rewarded available")
            callback.onAdLoaded(IronSourceRewardedAd(network))
        } else {
            AdLogger.logDebug("IS: rewarded not available")
        }
    }
}
