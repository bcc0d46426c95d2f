/*
 * Loads banner ads by wrapping the caller's listener in a callback group keyed by network id, then
 * opening a "BANNER" stream on the network adapter whose view is built at the configured banner
 * size.
 */
package com.adivery.sdk

import android.content.Context
import android.view.View

internal class BannerAdapter(adivery: AdiverySdk,
                             val bannerSize: AdSize,
                             private val retryOnError: Boolean
) : AdLoader<AdListenerAdapter, View>(adivery) {
    private val callbackGroup = CallbackGroup()

    override fun loadNetworkAd(context: Context, placementId: String, adNetwork: NetworkConfig, networkAdapter: AdNetworkAdapter, response: AdResponse, callback: AdListenerAdapter) {
        val wrappedCallback = callbackGroup.wrapCallback(callback, adNetwork.networkId)
        networkAdapter.removePlacement(placementId)
        // The view factory is a lambda, so createBanner runs only when the stream invokes it; the
        // second lambda ignores both of its arguments.
        networkAdapter.createStream(context, placementId, "BANNER", adNetwork, response, wrappedCallback, { networkAdapter.createBanner(bannerSize) }, { _, _ -> }, retryOnError = retryOnError)
    }
}
