/*
 * Sits between the ad manager and the app's listener and runs a small state machine per placement.
 * A load moves an unseen or CLOSED placement to LOADED, and a show moves it to SHOWN. A close
 * moves it to CLOSED, or straight back to LOADED when the manager already holds another ready ad.
 * Clicks pass through untouched. The map is keyed by placement name alone, so one name used for
 * two ad formats shares a single state.
 */
package com.adivery.sdk

/**
 * Forwards events to wrappedListener and tracks state per placement, so a placement reports loaded
 * only once until it closes.
 */
internal class PlacementStateListener(
    val wrappedListener: AdEventListener,
    private val adManager: AdPlacementManager
) :
    AdEventListener() {
    /**
     * No entry means no event has been seen yet, which load events treat like CLOSED.
     */
    private val placementStates: MutableMap<String, AdState> = HashMap()

    /**
     * Clicks change no state, so they never affect whether a later load is forwarded.
     */
    override fun onAppOpenAdClicked(placement: String) {
        wrappedListener.onAppOpenAdClicked(placement)
    }

    override fun onAppOpenAdClosed(placement: String) {
        // The close is forwarded before the recheck, so the app hears closed before any loaded for
        // the same placement.
        wrappedListener.onAppOpenAdClosed(placement)
        placementStates[placement] = AdState.CLOSED
        // If the manager already has an ad ready, it is reported as loaded now. Otherwise the next
        // load event passes because the state is CLOSED.
        if (adManager.isReady(placement)) {
            placementStates[placement] = AdState.LOADED
            wrappedListener.onAppOpenAdLoaded(placement)
        }
    }

    override fun onAppOpenAdLoaded(placement: String) {
        // Trace: Loaded, Loaded, Shown, Closed, Loaded forwards the first and the last loaded
        // events, because the second finds LOADED.
        val state = placementStates[placement]
        // Repeat load events while LOADED or SHOWN are dropped. A placement must close before
        // another load is forwarded.
        if (state == null || state === AdState.CLOSED) {
            placementStates[placement] = AdState.LOADED
            wrappedListener.onAppOpenAdLoaded(placement)
        }
    }

    /**
     * Shown is recorded even without an earlier load, and it always reaches the app.
     */
    override fun onAppOpenAdShown(placement: String) {
        placementStates[placement] = AdState.SHOWN
        wrappedListener.onAppOpenAdShown(placement)
    }

    override fun onInterstitialAdClicked(placement: String) {
        wrappedListener.onInterstitialAdClicked(placement)
    }

    override fun onInterstitialAdClosed(placement: String) {
        wrappedListener.onInterstitialAdClosed(placement)
        // Same close-then-recheck rule as for app open ads, applied to interstitial placements.
        placementStates[placement] = AdState.CLOSED
        if (adManager.isReady(placement)) {
            placementStates[placement] = AdState.LOADED
            wrappedListener.onInterstitialAdLoaded(placement)
        }
    }

    override fun onInterstitialAdLoaded(placement: String) {
        val state = placementStates[placement]
        if (state == null || state === AdState.CLOSED) {
            wrappedListener.onInterstitialAdLoaded(placement)
            placementStates[placement] = AdState.LOADED
        }
    }

    override fun onInterstitialAdShown(placement: String) {
        placementStates[placement] = AdState.SHOWN
        wrappedListener.onInterstitialAdShown(placement)
    }

    override fun onRewardedAdClicked(placement: String) {
        wrappedListener.onRewardedAdClicked(placement)
    }

    override fun onRewardedAdClosed(placement: String, rewarded: Boolean) {
        // The rewarded flag is forwarded as given and plays no part in the state change.
        wrappedListener.onRewardedAdClosed(placement, rewarded)
        placementStates[placement] = AdState.CLOSED
        if (adManager.isReady(placement)) {
            placementStates[placement] = AdState.LOADED
            wrappedListener.onRewardedAdLoaded(placement)
        }
    }

    override fun onRewardedAdLoaded(placement: String) {
        val state = placementStates[placement]
        if (state == null || state === AdState.CLOSED) {
            placementStates[placement] = AdState.LOADED
            wrappedListener.onRewardedAdLoaded(placement)
        }
    }

    override fun onRewardedAdShown(placement: String) {
        placementStates[placement] = AdState.SHOWN
        wrappedListener.onRewardedAdShown(placement)
    }

    override fun log(placement: String, message: String) {
        // for a ready placement only these errors are passed on
        if (!adManager.isReady(placement) || "Impression Cap exceeded." == message || "Internal error" == message) {
            wrappedListener.log(placement, message)
        }
    }
}
