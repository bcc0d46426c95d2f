package com.adivery.sdk

import android.view.View

/**
 * Wraps one listener per network; the order of wrapCallback calls sets priority.
 */
internal class CallbackGroup {
    val callbacks = ArrayList<GroupedCallback>()

    fun wrapCallback(callback: AdListenerAdapter, key: String): AdListenerAdapter =
        GroupedCallback(callback, key).also {
            callbacks.add(it)
        }

    inner class GroupedCallback(val delegate: AdListenerAdapter, val network: String) :
        AdListenerAdapter() {

        var rendered = false
        var failed = false

        override fun onAdRendered(adView: View) {
            // Looked up before setting this flag, so only earlier renders are seen.
            val renderedNetwork = callbacks.find { it.rendered }?.network

            rendered = true

            // the case which the first delegate is rendered
            if (renderedNetwork == null) {
                delegate.onAdRendered(adView)
            } else {
                // the case which the second delegate is rendered
                if (hasPriorityOver(renderedNetwork)) {
                    delegate.onAdRendered(adView)
                }
            }
        }

        override fun onAdClicked() {
            delegate.onAdClicked()
        }

        override fun onAdLoadFailed(reason: String) {
            // Reaches the delegate only when every callback, this one included, is marked failed;
            // failed is set before the check.
            failed = true
            var early = true
            for (other in callbacks) {
                if (early && other.failed) continue
                early = false
            }
            if (early) {
                delegate.onAdLoadFailed(reason)
            }
        }

        override fun onAdShowFailed(reason: String) {
            failed = true
            var early = true
            for (other in callbacks) {
                if (early && other.failed) continue
                early = false
            }
            if (early) {
                delegate.onAdShowFailed(reason)
            }
        }

        // true if this callback's network comes before the already rendered network in the list
        private fun hasPriorityOver(renderedNetwork: String): Boolean {
            // On shared network names the first entry decides; a match on this callback's own name
            // returns true.
            callbacks.forEach {
                if (it.network == network) {
                    return true
                } else if (it.network == renderedNetwork) {
                    return false
                }
            }
            return false
        }
    }
}
