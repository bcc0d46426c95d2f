/*
 * Robolectric tests of the mediation WebView clients. After each resource load, a client injects a
 * script that rewrites XMLHttpRequest.open so that requests go through the mediation proxy. One
 * test reads the text of the injected script. The other runs the scripts of two loads in Rhino
 * against a stubbed XMLHttpRequest and checks the URL that open finally receives.
 */
package com.adivery.mediation

import android.webkit.ValueCallback
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediationWebViewClientTest {
    @Test
    fun injectsTheXhrRewriteAfterEachResourceLoad() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        webView.webViewClient = UnityAdsWebViewClient()
        shadowOf(webView).webViewClient.onLoadResource(webView, "https://ads.example/creative.js")

        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script.contains("XMLHttpRequest.prototype.open"))
        assertTrue(script.contains("const baseUrl = \"${URL.MEDIATION_URL}\";"))
        // Only the network-specific client appends its tag to the rewritten URL.
        assertTrue(script.contains("&mediation=UnityAds"))
    }

    /** Runs the scripts that two resource loads inject, then opens a request with a query of its own. */
    private fun openThroughInjectedScripts(client: WebViewClient): String {
        val scripts = ArrayList<String>()
        val webView = object : WebView(RuntimeEnvironment.getApplication()) {
            // Captures the scripts instead of running them, so that Rhino can run them afterwards.
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { scripts.add(script) }
        }
        repeat(2) { client.onLoadResource(webView, "https://ads.example/creative.js") }
        val js = Context.enter()
        try {
            // ES6 mode is needed because the injected script declares const.
            js.languageVersion = Context.VERSION_ES6
            val scope = js.initStandardObjects()
            // A minimal page: open records its URL in opened, and console.log does nothing.
            js.evaluateString(scope, "var opened = []; var console = { log: function () {} };" +
                "function XMLHttpRequest() {} XMLHttpRequest.prototype.open = function (m, u) { opened.push(u); };", "page", 1, null)
            scripts.forEach { js.evaluateString(scope, it, "injected", 1, null) }
            return js.evaluateString(scope, "new XMLHttpRequest().open('GET', 'https://ads.example/a?x=1&y=2'); opened.join()", "xhr", 1, null) as String
        } finally {
            // Releases the Rhino context bound to this thread, even if a script throws.
            Context.exit()
        }
    }

    @Test
    fun aRewrittenRequestReachesTheProxyOnceWithItsWholeUrl() {
        val encoded = "https%3A%2F%2Fads.example%2Fa%3Fx%3D1%26y%3D2"
        // Two injections still rewrite the request only once. The whole URL, query included, is
        // percent-encoded into the redirect parameter, so its & and = don't split it.
        assertEquals("https://mediation.example/?redirect=$encoded", openThroughInjectedScripts(WebViewClient()))
        assertEquals("${URL.MEDIATION_URL}?redirect=$encoded&mediation=UnityAds", openThroughInjectedScripts(UnityAdsWebViewClient()))
    }
}
