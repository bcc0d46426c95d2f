/*
 * Fixes the network key of every ad built on it to one constant.
 */
package com.adivery.sdk

/**
 * Reports the fixed key UNITYADS as its network key. Subclasses supply the rest.
 */
abstract class UnityAdsAdBase : LoadedAd() {
    override fun getNetworkKey(): String {
        return "UNITYADS"
    }
}
