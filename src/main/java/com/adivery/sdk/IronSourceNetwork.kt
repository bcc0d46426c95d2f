/*
 * Adapts IronSource as a mediation network. IronSource is initialized with the app_key from the
 * network params, either in start using the current activity or on the first interstitial or
 * rewarded load that receives an Activity. The initialized flag is shared with the rewarded format
 * so either path can skip the later init. fetchAd returns no response, and placement ids pass
 * through unchanged.
 */
package com.adivery.sdk

import android.app.Activity
import android.content.Context
import com.adivery.mediation.ISURL
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLogger
import org.json.JSONObject

internal class IronSourceNetwork :
    AdNetworkAdapter("IRONSOURCE", "com.ironsource.mediationsdk.IronSource") {

    /**
     * Set true after IronSource.init runs here; IronSourceRewardedVideoFormat also reads and sets
     * it.
     */
    var initialized = false

    companion object {
        private fun emptyAd(): AdResponse? {
            return null
        }

        private fun logIronSourceEvent(
            tag: IronSourceLogger.IronSourceTag,
            message: String,
            level: Int
        ) {
            AdLogger.logInfo("$tag: $message - $level")
        }
    }

    override fun createStaticInterstitial(): InterstitialAdapter {
        return object : InterstitialAdapter() {
            override fun load(
                context: Context,
                params: JSONObject,
                callback: InterstitialAdCallback
            ) {
                // Without an Activity context the init is skipped, but the listener is still set
                // and the load still requested.
                if (!initialized && context is Activity) {
                    val key = this@IronSourceNetwork.params.getString("app_key")
                    IronSource.init(context, key)
                    initialized = true
                }
                // A fresh listener bound to this load's callback is registered before each load
                // request.
                IronSource.setInterstitialListener(
                    IronSourceInterstitialListener(
                        callback,
                        this@IronSourceNetwork
                    )
                )
                IronSource.loadInterstitial()
            }
        }
    }

    override fun createRewardedInterstitial(): RewardedAdapter {
        return IronSourceRewardedVideoFormat(this)
    }

    override fun fetchAd(
        context: Context,
        adivery: AdiverySdk,
        placementId: String,
        placementType: String,
        response: AdResponse?,
        count: Int
    ): AdFuture<AdResponse?> {
        // Always completes with null; no remote response is fetched for this network.
        return AdFuture.supplyAsync { emptyAd() }
    }

    override fun start() {
        val key = params.getString("app_key")
        // The local flag sets ISURL's proxy use before IronSource is initialized.
        ISURL.useProxy = params.getBoolean("local")
        val lastActivity = adivery.lifecycleCallbacks.currentActivity
        // With no current activity, initialization waits for the first load that gets an Activity.
        if (lastActivity != null) {
            IronSource.init(lastActivity, key)
            initialized = true
        }
    }

    override fun onTestModeChanged(testMode: Boolean) {
        // The log listener is attached only when test mode turns on; turning it off leaves it in
        // place.
        if (testMode) {
            IronSource.setLogListener(::logIronSourceEvent)
        }
    }

    override fun resolveNetworkPlacement(
        placementId: String,
        network: NetworkConfig
    ): String {
        return placementId
    }
}
