package com.adivery.sdk

/**
 * Hands ads loaded by the adapter's own network to the stream.
 */
internal class ResultForwarder(
    private val adapter: AdNetworkAdapter,
    private val stream: AdFetchStream<*>
) : (LoadedAd) -> Unit {
    override fun invoke(ad: LoadedAd) = forwardIfSameNetwork(ad)

    private fun forwardIfSameNetwork(ad: LoadedAd) {
        // Only ads whose getNetworkKey() equals the adapter key are stored; for example,
        // ChartboostAdBase ads pass only for key "CHARTBOOST".
        if (adapter.key == ad.getNetworkKey())
            stream.value = ad
    }
}
