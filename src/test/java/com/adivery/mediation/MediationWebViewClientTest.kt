package com.adivery.mediation

import android.webkit.WebView

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        assertTrue(script.contains("&mediation=UnityAds"))
    }
}
