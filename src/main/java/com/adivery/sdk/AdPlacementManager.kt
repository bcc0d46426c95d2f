/*
 * Keeps one full-screen ad loader per placement ID and routes that loader's events to listeners.
 * Preloading starts an interstitial or rewarded race only when the ID has no loader yet, then
 * stores the loader in loaders, which isReady and showAd consult afterwards. A placement that was
 * never preloaded is neither ready nor shown. Each ad event goes both to the global listeners set
 * and to the one per-placement listener, while banner and native races are started on request and
 * not kept.
 */
package com.adivery.sdk

import android.content.Context
import android.view.View

class AdPlacementManager(
        private val impressionCapManager: ImpressionCap,
        private val adivery: AdiverySdk
) {

    /**
     * Keyed by placement ID and never cleared here, so preloading the same ID again reuses the
     * first loader.
     */
    private val loaders = HashMap<String, AdLoader<out AdCallback, out Context>>()
    /**
     * Global listeners, each wrapped together with this manager; removeListener finds a wrapper by
     * the listener it holds.
     */
    private val listeners = HashSet<PlacementStateListener>()
    /**
     * At most one listener per placement ID; addPlacementListener replaces an earlier one.
     */
    private val placementListeners = HashMap<String, PlacementStateListener>()

    fun showAd(placementId: String) {
        // Does nothing when the placement has no loader or canLoad is false; shows on the current
        // activity when one is tracked, otherwise on the application context.
        loaders[placementId]?.run {
            if (canLoad()) {
                showAd(adivery.lifecycleCallbacks.currentActivity ?: adivery.application)
            }
        }
    }

    fun preloadRewarded(context: Context, placementId: String) {
        if (loaders[placementId] == null) {
            loadRewarded(context, placementId)
        }
    }

    fun addListener(listener: AdEventListener): Boolean =
            listeners.add(PlacementStateListener(listener, this))

    /**
     * Returns false when no wrapper holds this listener, otherwise removes the first match.
     */
    fun removeListener(listener: AdEventListener): Boolean {
        val wrappedListener = listeners.firstOrNull {
            it.wrappedListener == listener
        } ?: return false
        return listeners.remove(wrappedListener)
    }

    private fun loadInterstitial(activity: Context, placementId: String) {
        InterstitialAdLoader(adivery).apply {
            // The listener is wrapped in ImpressionCappedCallback with the shared
            // impressionCapManager, and every event below goes to both global and per-placement
            // listeners.
            startRace(activity, placementId, "INTERSTITIAL", ImpressionCappedCallback(placementId, impressionCapManager, object : InterstitialAdCallback() {

                // super runs before either set of listeners hears of the load.
                override fun onAdLoaded(loadedAd: LoadedAd) {
                    super.onAdLoaded(loadedAd)
                    listeners.broadcastInterstitialLoaded(placementId)
                    placementListeners.dispatchInterstitialLoaded(placementId)
                }

                override fun onAdClosed() {
                    listeners.broadcastInterstitialClosed(placementId)
                    placementListeners.dispatchInterstitialClosed(placementId)
                }

                override fun onAdShown() {
                    listeners.broadcastInterstitialShown(placementId)
                    placementListeners.dispatchInterstitialShown(placementId)
                }

                override fun onAdClicked() {
                    listeners.broadcastInterstitialClicked(placementId)
                    placementListeners.dispatchInterstitialClicked(placementId)
                }

                override fun onAdLoadFailed(reason: String) {
                    // Load failures have no dedicated event, so the reason goes out as a log
                    // message.
                    listeners.broadcastLog(placementId, reason)
                    placementListeners.dispatchLog(placementId, reason)
                }

                override fun onAdShowFailed(reason: String) {
                    listeners.broadcastLog(placementId, reason)
                    placementListeners.dispatchLog(placementId, reason)
                }
            }))
            // Stored once startRace returns, so isReady and showAd find this loader from then on.
            loaders[placementId] = this
        }
    }

    private fun loadRewarded(activity: Context, placementId: String) {
        RewardedAdLoader(adivery).apply {
            // Same routing as interstitials, but wrapped in CappedAdListener, and closing is
            // reported through onRewarded.
            startRace(activity, placementId, "REWARDED", CappedAdListener(placementId, impressionCapManager, object : RewardedAdCallback() {
                override fun onRewarded(filled: Boolean) {
                    // filled is passed unchanged to the rewarded-closed event.
                    listeners.broadcastRewardedClosed(placementId, filled)
                    placementListeners.dispatchRewardedClosed(placementId, filled)
                }

                override fun onAdShown() {
                    listeners.broadcastRewardedShown(placementId)
                    placementListeners.dispatchRewardedShown(placementId)
                }

                override fun onAdClicked() {
                    listeners.broadcastRewardedClicked(placementId)
                    placementListeners.dispatchRewardedClicked(placementId)
                }

                override fun onAdLoadFailed(reason: String) {
                    listeners.broadcastLog(placementId, reason)
                    placementListeners.dispatchLog(placementId, reason)
                }

                override fun onAdShowFailed(reason: String) {
                    listeners.broadcastLog(placementId, reason)
                    placementListeners.dispatchLog(placementId, reason)
                }

                override fun onAdLoaded(loadedAd: LoadedAd) {
                    super.onAdLoaded(loadedAd)
                    listeners.broadcastRewardedLoaded(placementId)
                    placementListeners.dispatchRewardedLoaded(placementId)
                }

            }))
            loaders[placementId] = this
        }
    }

    fun preloadInterstitial(context: Context, placementId: String) {
        if (loaders[placementId] == null) {
            loadInterstitial(context, placementId)
        }
    }

    /**
     * False when the placement was never preloaded; otherwise the loader's canLoad decides.
     */
    fun isReady(placementId: String) = loaders[placementId]?.canLoad() ?: false

    fun removePlacementListener(placementId: String) {
        placementListeners.remove(placementId)
    }

    fun addPlacementListener(placementId: String, listener: AdEventListener) {
        placementListeners.remove(placementId)
        placementListeners[placementId] = PlacementStateListener(listener, this)
    }

    fun loadBanner(context: Context, placementId: String, bannerSize: AdSize, callback: AdListenerAdapter, retryOnError: Boolean) {
        // Banner races are not stored in loaders, so isReady and showAd never see them.
        BannerAdapter(adivery, bannerSize, retryOnError).startRace(context, placementId, "BANNER", callback, retryOnError = retryOnError)
    }

    fun loadNative(context: Context, placementId: String, callback: SimpleAdListener, adView: View?, count: Int, retryOnError: Boolean) {
        NativeAdRace(adivery, count, retryOnError).apply {
            // The race is attached to a NativeAdLayout before startRace runs; any other view type,
            // or null, is left alone.
            if (adView is NativeAdLayout) {
                adView.adRace = this
            }
            startRace(context, placementId, "NATIVE", callback, count, retryOnError)
        }
    }

}
