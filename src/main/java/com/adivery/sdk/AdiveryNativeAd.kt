/*
 * Subclasses supply the texts and images, and report the impression and click when the host calls
 * them.
 */
package com.adivery.sdk

import android.graphics.drawable.Drawable

/**
 * A loaded native ad: its texts and images, and the calls that report its impression and click.
 */
abstract class AdiveryNativeAd {
    /**
     * Null unless set; holds nested native ads of the same type.
     */
    var children: List<AdiveryNativeAd>? = null

    abstract fun getHeadline(): String

    abstract fun getDescription(): String

    abstract fun getAdvertiser(): String

    abstract fun getCallToAction(): String

    abstract fun getIcon(): Drawable?

    abstract fun getImage(): Drawable?

    abstract fun performClick()

    abstract fun recordImpression()
}
