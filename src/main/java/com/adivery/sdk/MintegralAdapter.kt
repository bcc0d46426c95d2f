/*
 * Connects the Mintegral SDK to the mediation layer. start() reads app_id and app_key from params,
 * builds the SDK configuration map and initializes the SDK on the main thread, logging only the
 * outcome. fetchAd always completes asynchronously with a null response. Rewarded ads come from
 * createRewardedInterstitial: each load builds an MBRewardVideoHandler, maps its listener events
 * onto the RewardedAdCallback, and keeps the show-failure hook that the loaded ad's show() sets.
 * Both start() and the rewarded factory set the proxy flag from the "local" param first.
 */
package com.adivery.sdk

import android.content.Context
import com.adivery.mediation.MBridgeURL
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.a
import org.json.JSONObject

internal class MintegralAdapter : AdNetworkAdapter("MINTEGRAL", "com.mbridge.msdk.MBridgeSDK") {
    companion object {
        /**
         * This is the null result fetchAd supplies; the cast gives the literal the nullable
         * AdResponse type.
         */
        private fun emptyBid() = null as AdResponse?
        private fun initSdk(sdk: a, map: Map<String, String>, adapter: MintegralAdapter) {
            // Success and failure are only logged and never reach a caller, so start() returns
            // before initialization has finished.
            sdk.init(map, adapter.adivery.application, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    AdLogger.logDebug("Mintegral init failed: $message")
                }

                override fun onInitSuccess() {
                    AdLogger.logDebug("Mintegral init SUCCESS")
                }
            })
        }
    }

    override fun onTestModeChanged(testMode: Boolean) {}

    override fun resolveNetworkPlacement(placementId: String, network: NetworkConfig): String {
        // getString throws if the network data has no "unit_id".
        return network.data.getString("unit_id")
    }

    override fun fetchAd(context: Context, adivery: AdiverySdk, placementId: String, placementType: String, response: AdResponse?, count: Int): AdFuture<AdResponse?> {
        return AdFuture.supplyAsync<AdResponse?> {
            emptyBid()
        }
    }

    override fun createRewardedInterstitial(): RewardedAdapter {
        try {
            // The value "true" turns the proxy on; any other value turns it off, and a missing key
            // throws, which is swallowed and leaves the flag as it was.
            MBridgeURL.useProxy = params.getString("local") == "true"
        } catch (e: Throwable) {
        }
        return object : RewardedAdapter() {
            override fun load(context: Context, params: JSONObject, callback: RewardedAdCallback) {
                // Both reads fall back to an empty string, so a missing key fails the check below.
                val placementId = params.optString("placement_id", "")
                val unitId = params.optString("unit_id")

                // Both ids are required; without either, nothing is loaded and the load fails.
                if (placementId.isEmpty() || unitId.isEmpty()) {
                    callback.onAdLoadFailed("MBridge: placement_id or unit_id is missing")
                    return
                }

                // Stays null until show() assigns it, so a show failure before that reaches only
                // onAdShowFailed.
                var showCallback: (() -> Unit?)? = null

                val mRewardVideoHandler = MBRewardVideoHandler(this@MintegralAdapter.adivery.application, placementId, unitId)
                mRewardVideoHandler.setRewardVideoListener(object : RewardVideoListener {

                    override fun onShowFail(mBridgeIds: MBridgeIds?, message: String?) {

                        // The hook from show() runs before the callback is told about the failure.
                        showCallback?.invoke()
                        callback.onAdShowFailed(message ?: "MBridge: Unknown Error")
                    }

                    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, msg: String?) {
                        AdLogger.logDebug("load failed: $msg")
                        callback.onAdLoadFailed(msg ?: "MBridge: no fill")

                    }

                    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {

                        AdLogger.logDebug("Mbridge ad ready to show")
                        // onVideoLoadSuccess, not onLoadSuccess, reports the ad as loaded;
                        // isAvailable always returns true for it.
                        callback.onAdLoaded(object : LoadedAd() {
                            override fun getNetworkKey() = key

                            override fun show(onShowFailed: () -> Unit) {
                                mRewardVideoHandler.show()
                                showCallback = onShowFailed
                            }

                            override fun isAvailable() = true
                        })

                    }

                    override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {

                        AdLogger.logDebug("mbrdige load success")
                    }

                    override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                        // A close without reward info counts as not rewarded, and the "complete"
                        // event is forwarded only for a complete view whose placement is found by
                        // unit id.
                        callback.onRewarded(rewardInfo?.isCompleteView ?: false)

                        if (rewardInfo?.isCompleteView == true) {
                            findPlacement(unitId)?.network?.events?.forwardEvents("complete")
                        }
                    }

                    override fun onAdShow(mBridgeIds: MBridgeIds?) {
                        callback.onAdShown()
                    }

                    override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
                        callback.onAdClicked()
                    }

                    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {

                    }

                    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {

                    }
                })

                // The listener is attached before load so that every load outcome reaches the
                // callback.
                mRewardVideoHandler.load()

            }
        }
    }

    override fun start() {
        try {
            MBridgeURL.useProxy = params.getString("local") == "true"
        } catch (e: Throwable) {
        }
        // Unlike "local", these reads are not wrapped, so a missing app_id or app_key throws out
        // of start().
        val appId: String = params.getString("app_id")
        val appKey: String = params.getString("app_key")

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)

        // The init is posted to the main thread, and start() does not wait for it to run.
        SdkUtils.runOnMainThread { initSdk(sdk, map, this) }
    }
}
