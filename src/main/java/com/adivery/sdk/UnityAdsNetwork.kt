package com.adivery.sdk

/**
 * Reports the fixed key UNITYADS as its placement ID. Subclasses supply the rest.
 */
abstract class UnityAdsNetwork : LoadedAd() {
    override fun getPlacementId(): String {
        return "UNITYADS"
    }
}
