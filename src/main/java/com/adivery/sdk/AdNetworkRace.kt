/*
 * Runs several ad networks side by side and decides which results reach the wrapped listeners.
 * addNetwork wraps a listener in a RaceCallback and appends it to networks, and that list order
 * sets priority. A load is forwarded when nothing has loaded yet, or when this network sits
 * earlier in the list than the first loaded one. A failure is forwarded only once every network
 * has failed.
 */
package com.adivery.sdk

class AdNetworkRace {

    val networks: ArrayList<RaceCallback> = ArrayList()

    fun addNetwork(callback: SimpleAdListener, key: String): SimpleAdListener {
        val raceCallback = RaceCallback(callback, key)
        networks.add(raceCallback)
        return raceCallback
    }

    inner class RaceCallback(private val callback: SimpleAdListener,
                             private val network: String)
        : SimpleAdListener() {

        private var adLoaded: Boolean = false
        private var failed = false

        /**
         * Walks networks in order: true if this network comes first, false if other comes first or
         * neither is found.
         */
        private fun hasPriorityOver(other: String): Boolean {
            for (n in networks) {
                if (n.network == network)
                    return true

                if (n.network == other)
                    return false
            }
            return false
        }

        override fun onAdLoaded(ad: AdiveryNativeAd) {
            AdLogger.logDebug("on ad loaded: $network")
            // Read before adLoaded is set, so a network never finds itself; e.g. with [A, B, C], B
            // loads first and is forwarded, A then finds B and precedes it so is forwarded too,
            // and C then finds A and is dropped.
            val another = networks.firstOrNull {
                it.adLoaded
            }?.network
            adLoaded = true
            if (another == null) {
                callback.onAdLoaded(ad)
            } else {
                // Forward only when this network is listed before the one that already loaded.
                if (hasPriorityOver(another)) {
                    AdLogger.logDebug("calling onAdLoaded")
                    callback.onAdLoaded(ad)
                }
            }
        }

        override fun onAdLoadFailed(reason: String) {
            // Load and show failures set the same flag, so both kinds count toward the all-failed
            // check.
            failed = true

            if (networks.all { it.failed })
                callback.onAdLoadFailed(reason)
        }

        override fun onAdShown() {
            callback.onAdShown()
        }

        override fun onAdClicked() {
            callback.onAdClicked()
        }

        override fun onAdShowFailed(reason: String) {
            failed = true

            if (networks.all { it.failed })
                callback.onAdShowFailed(reason)
        }

    }

}
