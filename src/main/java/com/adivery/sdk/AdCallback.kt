/*
 * Base ad callback whose onAdLoaded runs every registered load listener in the order added,
 * leaving the other events abstract.
 */
package com.adivery.sdk

abstract class AdCallback {
    var listener: ArrayList<(LoadedAd) -> Unit>? = ArrayList()

    fun addOnAdLoadListener(listener: (LoadedAd) -> Unit) {
        this.listener?.add(listener)
    }

    open fun onAdLoaded(loadedAd: LoadedAd) {
        listener?.forEach { it(loadedAd) }
    }

    abstract fun onAdClicked()

    abstract fun onAdLoadFailed(reason: String)

    abstract fun onAdShowFailed(reason: String)
}
