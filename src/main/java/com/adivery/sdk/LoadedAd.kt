package com.adivery.sdk

abstract class LoadedAd {
    abstract val placementId: String

    /**
     * Always true unless a subclass overrides it.
     */
    open val isAvailable: Boolean
        get() = true

    // Shows the ad; the base implementation does nothing.
    open fun show(beforeShow: () -> Unit) {}
}
