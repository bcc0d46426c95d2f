/*
 * Gives every AdCallback event, plus onAdRendered, an empty body so subclasses override only what
 * they need.
 */
package com.adivery.sdk

import android.view.View

abstract class AdListenerAdapter : AdCallback() {
    open fun onAdRendered(adView: View) {

    }

    override fun onAdClicked() {

    }

    override fun onAdLoadFailed(reason: String) {

    }

    override fun onAdShowFailed(reason: String) {

    }
}
