/*
 * Builds a JavaScript-enabled WebView and loads the bundle URL at construction. Every resource
 * request is first offered to AppIconWebHandler. Page finish and link navigations become tracking
 * events and callbacks, and Back goes to the listener.
 */
package com.adivery.sdk.networks.adivery

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.adivery.sdk.FullScreenAdCallback
import com.adivery.sdk.AdObject
import com.adivery.sdk.AppIconWebHandler
import java.io.InputStream

/**
 * Renders the ad bundle in a WebView, serving the bundle and its media from the cache. The loaded
 * page counts as the impression; a link the page opens counts as the click and opens the landing
 * page.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class AdSandbox(
    context: Context,
    private val ad: AdObject<*>,
    private val listener: Listener? = null,
    iconUrl: String? = null,
    icon: InputStream? = null
) : WebView(context) {
    private val resources = AppIconWebHandler()
    /**
     * onPageFinished can fire more than once, but this flag lets the impression and onAdShown go
     * out only the first time.
     */
    private var shown = false

    interface Listener {
        fun close()
    }

    init {
        resources.setIcon(iconUrl, icon)
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            // A null result lets the WebView load the request itself.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                resources.shouldIntercept(request.url)

            override fun onPageFinished(view: WebView, url: String) {
                if (shown) return
                shown = true
                ad.events.forwardEvents("impression")
                (ad.callback as? FullScreenAdCallback)?.onAdShown()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                ad.events.forwardEvents("click")
                ad.intentLauncher.openLandingPage(context)
                ad.callback?.onAdClicked()
                // Returning true keeps every navigation out of this WebView, and each attempt
                // counts as another click.
                return true
            }
        }
        loadUrl(ad.bundleUrl)
    }

    fun onBackPressed() {
        // Without a listener, Back does nothing.
        listener?.close()
    }
}
