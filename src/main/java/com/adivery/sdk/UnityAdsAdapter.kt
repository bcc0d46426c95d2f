/*
 * Connects the Unity Ads SDK to the ad network adapter framework for banner, interstitial and
 * rewarded ads. start sets metadata and initializes the SDK with the game id from params.
 * Interstitial and rewarded loads share loadAd, which reads a placement id and calls
 * UnityAds.load. A successful load hands the callback a UnityShowAd, whose show picks an activity
 * and sends the SDK's show events back through UnityShowListener. Banners go through
 * UnityBannerAd, which builds a BannerView and forwards its events, while fetchAd makes no request
 * and always yields a null response.
 */
package com.adivery.sdk

import android.app.Activity
import android.content.Context
import android.os.Build
import com.adivery.mediation.UnityAdsURL
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.json.JSONException
import org.json.JSONObject

internal class UnityAdsAdapter : AdNetworkAdapter("UNITYADS", "com.unity3d.ads.UnityAds") {
    private val placementAds = mutableMapOf<String, FullScreenAdCallback>()

    /**
     * Builds one BannerView per load call, using the size fixed at construction.
     */
    class UnityBannerAd(private val bannerSize: AdSize) : BaseAdLoaderFactory() {

        class UnityBannerListener(private val callback: AdListenerAdapter) :
            BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView?) {
                // A loaded event without a view is ignored, so the callback then hears neither
                // rendered nor failed.
                bannerView?.let {
                    callback.onAdRendered(bannerView)
                }
            }

            override fun onBannerFailedToLoad(
                bannerView: BannerView?,
                errorInfo: BannerErrorInfo?
            ) {
                // The SDK's error text is only logged; the callback always receives the same
                // generic reason.
                val errorMsg = if (errorInfo != null) errorInfo.errorMessage else "Unknown reason"
                AdLogger.logError(
                    String.format("UnityAdsAdapter: Failed to load banner: %s", errorMsg)
                )
                callback.onAdLoadFailed("No Ad found to show")
            }

            override fun onBannerClick(bannerView: BannerView?) {
                callback.onAdClicked()
            }

            /**
             * Leaving the application is not reported to the callback.
             */
            override fun onBannerLeftApplication(bannerView: BannerView?) {
            }

        }

        override fun load(
            context: Context,
            params: JSONObject,
            callback: AdListenerAdapter
        ) {
            // BannerView needs an Activity, so any other Context fails the load before the params
            // are read.
            if (context !is Activity) {
                AdLogger.logDebug(
                    "UnityAdsAdapter: Banner ads require passing an Activity as Context parameter"
                )
                callback.onAdLoadFailed("Internal error")
                return
            }
            val placementId: String?
            try {
                // getString throws JSONException when placement_id is missing, and that is
                // reported as a network error.
                placementId = params.getString("placement_id")
            } catch (th: JSONException) {
                AdLogger.logError("UnityAdsAdapter: Failed to get placement_id from ad response params")
                callback.onAdLoadFailed("Network error")
                return
            }
            // Only the BANNER and MEDIUM_RECTANGLE sizes go on to Unity; any other size fails as
            // if no ad were available.
            if (bannerSize != AdSize.BANNER && bannerSize != AdSize.MEDIUM_RECTANGLE) {
                callback.onAdLoadFailed("No Ad found to show")
                return
            }
            val bannerView =
                BannerView(
                    context,
                    placementId,
                    UnityBannerSize(bannerSize.width, bannerSize.height)
                )
            // The listener is attached before load is called, so the load's events reach the
            // callback.
            bannerView.listener = UnityBannerListener(callback)
            bannerView.load()
        }
    }

    /**
     * Turns Unity's load result into callback calls. A failure passes Unity's message or a
     * fallback, and a success hands over a UnityShowAd.
     */
    class UnityLoadListener(
        private val callback: FullScreenAdCallback,
        private val adapter: UnityAdsAdapter,
        private val context: Context,
        private val placementId: String
    ) : IUnityAdsLoadListener {
        override fun onUnityAdsFailedToLoad(
            placementId: String?,
            error: UnityAds.UnityAdsLoadError?,
            message: String?
        ) {
            AdLogger.logDebug("Failed to load unity ad: $message")
            callback.onAdLoadFailed(message ?: "No Ad found to show")
        }

        override fun onUnityAdsAdLoaded(placementId: String?) {
            AdLogger.logDebug("UnityAds loaded new ad.")
            // Uses the placement id stored at construction, not the one the SDK passes in, so the
            // show targets the placement that was requested.
            callback.onAdLoaded(UnityShowAd(adapter, context, this.placementId, callback))
        }

        class UnityShowAd(
            private val adapter: UnityAdsAdapter,
            private val context: Context,
            private val placementId: String,
            private val callback: FullScreenAdCallback
        ) : UnityAdsAdBase() {
            override fun show(onShowFailed: () -> Unit) {
                // Prefers the activity tracked by the lifecycle callbacks and falls back to the
                // context only if it is an Activity.
                val activity = adapter.resolveActivity(context)
                UnityAds.show(
                    activity,
                    placementId,
                    UnityShowListener(callback, onShowFailed, adapter, placementId)
                )
            }

            /**
             * Only logs the base class's answer and returns it unchanged.
             */
            override fun isAvailable(): Boolean {
                AdLogger.logDebug("unityAds ready: ${super.isAvailable()}")
                return super.isAvailable()
            }

            /**
             * Maps Unity's show events onto the callback: a click as clicked, a start as shown,
             * and then completion or failure.
             */
            class UnityShowListener(
                private val callback: FullScreenAdCallback,
                private val onShowFailed: (() -> Unit)?,
                private val adapter: UnityAdsAdapter,
                private val placementId: String
            ) : IUnityAdsShowListener {
                override fun onUnityAdsShowClick(placementId: String?) {
                    callback.onAdClicked()
                }

                override fun onUnityAdsShowStart(placementId: String?) {
                    callback.onAdShown()
                }

                override fun onUnityAdsShowComplete(
                    placementId: String?,
                    state: UnityAds.UnityAdsShowCompletionState?
                ) {
                    // Only a show watched to its end is rewarded; a skipped one is not.
                    if (callback is RewardedAdCallback) {
                        val completed = state == UnityAds.UnityAdsShowCompletionState.COMPLETED
                        callback.onRewarded(completed)
                        // Forwards a "complete" event only for a completed show whose placement
                        // and network events exist; otherwise nothing is forwarded.
                        if (completed) adapter.findPlacement(this.placementId)?.network?.events?.apply {
                            forwardEvents("complete")
                        }
                    } else if (callback is InterstitialAdCallback) {
                        callback.onAdCompleted()
                    }
                }

                override fun onUnityAdsShowFailure(
                    placementId: String?,
                    error: UnityAds.UnityAdsShowError?,
                    message: String?
                ) {
                    callback.onAdShowFailed(message ?: "Internal error")
                    AdLogger.logDebug("unityAds show failed: $message")
                    // onShowFailed runs only when showing fails, and after the callback
                    // has been told.
                    onShowFailed?.also { it.invoke() }
                }
            }
        }
    }

    /**
     * Only logs the outcome of initialization.
     */
    class UnityInitListener : IUnityAdsInitializationListener {

        override fun onInitializationComplete() {
            AdLogger.logInfo("UnityAds initialization completed.")
        }

        override fun onInitializationFailed(
            error: UnityAds.UnityAdsInitializationError, message: String
        ) {
            AdLogger.logInfo(
                String.format("UnityAds initialization failed with code %s: %s", error, message)
            )
        }
    }

    override fun isClassAvailable(): Boolean {
        // The API level is checked first, so below KitKat the base class check is not run.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && super.isClassAvailable()
    }

    override fun start() {
        val gdpr: MetaData = MetaData(application)
        try {
            // The proxy flag follows the local param; when the key is absent getString throws, the
            // exception is swallowed and the flag keeps its earlier value.
            UnityAdsURL.useProxy = params.getString("local") == "true"
        } catch (throwable: Throwable) {
        }
        // The testMode value is written as gdpr.consent and committed before the SDK is
        // initialized.
        gdpr["gdpr.consent"] = testMode
        gdpr.commit()
        // getString throws JSONException if game_id is absent, so start then fails before
        // UnityAds.initialize runs.
        val unityId = params.getString("game_id")
        UnityAds.setDebugMode(testMode)
        UnityAds.initialize(
            application,
            unityId,
            UnityInitListener()
        )
    }

    override fun resolveNetworkPlacement(
        placementId: String,
        network: AdRequest.NetworkConfig
    ): String = network.data.getString("placement_id")

    private fun loadAd(context: Context, params: JSONObject, callback: FullScreenAdCallback) {
        // A missing placement_id fails the load and returns before any SDK call.
        val placementId = try {
            params.getString("placement_id")
        } catch (e: JSONException) {
            AdLogger.logError("UnityAdsAdapter: Failed to get placement_id from ad response params")
            callback.onAdLoadFailed("UnityAds: Failed to get placement_id from ad response params")
            return
        }

        try {
            // The proxy flag is set again on each load, after the placement id was read.
            UnityAdsURL.useProxy = params.getString("local") == "true"
        } catch (throwable: Throwable) {
        }

        UnityAds.load(
            placementId, UnityLoadListener(callback, this, context, placementId)
        )
    }

    override fun createStaticInterstitial(): InterstitialAdapter {
        // Interstitial and rewarded loads both go through loadAd; the callback's type later
        // decides whether completion rewards or completes.
        return object : InterstitialAdapter() {
            override fun load(
                context: Context, params: JSONObject, callback: InterstitialAdCallback
            ) {
                loadAd(context, params, callback)
            }
        }
    }

    override fun createBanner(bannerSize: AdSize): BaseAdLoaderFactory {
        return UnityBannerAd(bannerSize)
    }

    override fun createRewardedInterstitial(): RewardedAdapter {
        return object : RewardedAdapter() {
            override fun load(
                context: Context, params: JSONObject, callback: RewardedAdCallback
            ) {
                loadAd(context, params, callback)
            }
        }
    }

    private fun resolveActivity(context: Context): Activity? {
        // Returns the tracked current activity if there is one, else the context when it is an
        // Activity, else null.
        return adivery.lifecycleCallbacks.currentActivity
            ?: if (context is Activity) context else null
    }

    override fun onTestModeChanged(enabled: Boolean) {
    }

    override fun fetchAd(
        context: Context,
        adivery: AdiverySdk,
        placementId: String,
        placementType: String,
        response: AdRequest.AdResponse?,
        count: Int
    ): AdFuture<AdRequest.AdResponse?> {
        // The future completes with null from noAd, and no request is made.
        return AdFuture.supplyAsync(::noAd)
    }

    private fun noAd(): AdRequest.AdResponse? {
        return null
    }
}
