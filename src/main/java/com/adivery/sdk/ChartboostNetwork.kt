/*
 * Adapts the Chartboost SDK for rewarded video only, and fetchAd never supplies a response. start
 * configures and launches Chartboost from the network params. createRewardedInterstitial hands out
 * loaders that each install a Chartboost delegate and start caching the ad unit named by
 * ad_unit_id. The delegate matches every callback's location against that ad unit. It turns cache,
 * display, complete, click, close and load-failure events into RewardedAdCallback calls, placement
 * event forwards and stream retries.
 */
package com.adivery.sdk

import android.content.Context
import com.adivery.mediation.ChartboostURL
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Libraries.CBLogging
import com.chartboost.sdk.Model.CBError
import org.json.JSONObject

internal class ChartboostNetwork : AdNetworkAdapter("CHARTBOOST", "com.chartboost.sdk.Chartboost") {
    override fun onTestModeChanged(enable: Boolean) {}
    override fun resolveNetworkPlacement(placementId: String, network: NetworkConfig): String {
        // getString throws JSONException when ad_unit_id is absent.
        return network.data.getString("ad_unit_id")
    }

    override fun fetchAd(
        context: Context,
        adivery: AdiverySdk,
        placementId: String,
        placementType: String,
        retryResponse: AdResponse?,
        count: Int
    ): AdFuture<AdResponse?> {
        // Always completes with null.
        return AdFuture.supplyAsync { noAd() }
    }

    override fun start() {
        AdLogger.logDebug("chartoost initialize called")

        if (testMode) {
            // Behavioral data-use consent is granted only in test mode.
            Chartboost.setPIDataUseConsent(adivery.application, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL)
        }

        // Enables the Chartboost proxy when the "local" param is "true"
        try {
            // A missing "local" key makes getString throw, and the catch leaves useProxy at its
            // previous value.
            ChartboostURL.useProxy = params.getString("local").equals("true")
        } catch(e: Throwable) {}

        // app_id and signature_id must be present, or getString throws out of start.
        Chartboost.startWithAppId(adivery.application, params.getString("app_id"), params.getString("signature_id"))

        Chartboost.setShouldPrefetchVideoContent(true)
        Chartboost.setAutoCacheAds(true)
        Chartboost.setLoggingLevel(CBLogging.Level.ALL)
    }

    override fun createRewardedInterstitial(): RewardedAdapter {
        try {
            // Same proxy toggle as in start, applied again each time a loader is created.
            ChartboostURL.useProxy = params.getString("local").equals("true")
        } catch(e: Throwable) {}

        return ChartboostRewardedLoader()
    }

    inner class ChartboostRewardedLoader : RewardedAdapter() {
        /**
         * Set only by didCompleteRewardedVideo and never reset in this class, so it stays true for
         * later click and close reports from this loader.
         */
        var rewarded = false

        override fun load(context: Context, params: JSONObject, callback: RewardedAdCallback) {
            val placementId = params.optString("ad_unit_id")
            // optString returns an empty string for a missing key, and the load then fails.
            if (placementId.length == 0) {
                callback.onAdLoadFailed("Chartboost: ad_unit_id is missing")
                return
            }

            // Each callback below ignores locations other than this loader's ad unit.
            Chartboost.setDelegate(object : ChartboostDelegate() {
                override fun didCacheRewardedVideo(location: String?) {
                    if (location == placementId) {
                        // The loaded ad asks Chartboost about the cached location on every show
                        // and isAvailable call, rather than remembering availability.
                        callback.onAdLoaded(object : ChartboostAdBase() {
                            override fun show(onShowFailed: () -> Unit) {
                                // If no video is cached at show time, onShowFailed runs so the
                                // caller is not left waiting.
                                if (Chartboost.hasRewardedVideo(location)) {
                                    Chartboost.showRewardedVideo(location)
                                } else if (onShowFailed != null) {
                                    onShowFailed()
                                }
                            }

                            override fun isAvailable(): Boolean {
                                return Chartboost.hasRewardedVideo(location)
                            }
                        })
                    }
                }

                // The reward state kept on the loader is reported on click and on close
                override fun didClickRewardedVideo(location: String?) {
                    if (location == placementId) {
                        callback.onAdClicked()
                        callback.onRewarded(rewarded)
                    }
                }

                override fun didCloseRewardedVideo(location: String?) {
                    if (location == placementId) {
                        // A close before completion reports false, because rewarded is set only on
                        // completion.
                        callback.onRewarded(rewarded)
                    }
                }

                override fun didCompleteRewardedVideo(location: String?, reward: Int) {
                    if (location == placementId) {
                        rewarded = true
                        // Any null along the findPlacement chain skips the event.
                        findPlacement(placementId)?.network?.events?.forwardEvents("complete")
                    }
                }

                override fun didDismissRewardedVideo(location: String?) {}

                override fun didDisplayRewardedVideo(location: String?) {
                    if (location == placementId) {
                        callback.onAdShown()
                        findPlacement(placementId)?.network?.events?.forwardEvents("impression")
                    }
                }

                override fun didFailToLoadRewardedVideo(location: String?, error: CBError.CBImpressionError?) {
                    if (location == placementId) {
                        // A null error is reported as the text "null".
                        callback.onAdLoadFailed(error.toString())
                    }
                    // This runs outside the location check, so a failure at any location schedules
                    // a retry for this placement's stream.
                    findPlacement(placementId)?.stream?.scheduleRetry()
                }

            })

            // The result arrives later through didCacheRewardedVideo or
            // didFailToLoadRewardedVideo.
            Chartboost.cacheRewardedVideo(placementId)
        }
    }

    companion object {
        /**
         * Supplies the null result used by fetchAd.
         */
        fun noAd(): AdResponse? {
            return null
        }
    }
}
