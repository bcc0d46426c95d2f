package com.adivery.sdk

abstract class AdiveryAdapter : LoadedAd() {
    /**
     * Always "ADIVERY", whatever placement the ad was loaded for.
     */
    override val placementId: String
        get() {
            return "ADIVERY"
        }
}
