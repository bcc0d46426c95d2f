/*
 * Forwards load-failure, show-failure, rendered and clicked events to the delegate on the main
 * thread. Any other event keeps the inherited AdListenerAdapter behaviour instead of being passed
 * on.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.runOnMainThread
import android.view.View

internal class MainThreadAdCallback(private val delegate: AdListenerAdapter) : AdListenerAdapter() {
    override fun onAdLoadFailed(reason: String) {
        runOnMainThread { delegate.onAdLoadFailed(reason) }
    }

    override fun onAdShowFailed(reason: String) {
        runOnMainThread { delegate.onAdShowFailed(reason) }
    }

    override fun onAdRendered(view: View) {
        runOnMainThread { delegate.onAdRendered(view) }
    }

    override fun onAdClicked() {
        runOnMainThread { delegate.onAdClicked() }
    }
}
