package com.adivery.sdk

abstract class LoadedAd {
    abstract fun getNetworkKey(): String

    /**
     * Always true unless a subclass overrides it.
     */
    open fun isAvailable(): Boolean = true

    // Shows the ad; the base implementation does nothing.
    open fun show(onShowFailed: () -> Unit) {}
}
