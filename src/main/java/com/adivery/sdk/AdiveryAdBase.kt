/*
 * Fixes the network key for every ad built on this base.
 */
package com.adivery.sdk

abstract class AdiveryAdBase : LoadedAd() {
    /**
     * Always "ADIVERY", whatever placement the ad was loaded for.
     */
    override fun getNetworkKey(): String {
        return "ADIVERY"
    }
}
