/*
 * Injects a script into the WebView on each resource load that rewraps XMLHttpRequest.open, so any
 * request whose URL does not start with the mediation base URL goes to that base with the original
 * URL encoded in a redirect parameter and mediation set to UnityAds. Both shouldInterceptRequest
 * overrides only defer to the parent.
 */
package com.adivery.mediation;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class UnityAdsWebViewClient extends WebViewClient {
  /**
   * The two %s slots take the base URL first, then the mediation name, and getReplaceXMLRequestJS
   * fills both.
   */
  private final String replaceXMLRequestJS = "(function (open) {" +
      "XMLHttpRequest.prototype.open = function () {" +
      "console.log(\"intercepted xml http request\",Array.prototype.slice.call(arguments));" +
      "const baseUrl = \"%s\";" +
      "const url = arguments[1];" +
      "if (!url.startsWith(baseUrl)) {" +
      "const newUrl =" +
      "baseUrl + \"?redirect=\" +" +
      "encodeURIComponent(url) + \"&mediation=%s\";" +
      "arguments[1] = newUrl;" +
      "}" +
      "return open.apply(this, arguments);" +
      "};" +
      "})(XMLHttpRequest.prototype.open);";
  public String getReplaceXMLRequestJS() {
    return String.format(replaceXMLRequestJS, URL.MEDIATION_URL, "UnityAds");
  }

  @Override
  public void onLoadResource(final WebView webView, String url) {
    // The parent injects its own open wrapper here first, so this wrapper ends up outermost and
    // rewrites the URL before the parent's sees it.
    super.onLoadResource(webView, url);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // This runs on every resource load, so another wrapper is stacked each time, and URLs
      // already starting with baseUrl pass through unchanged. evaluateJavascript needs API 19,
      // hence the check.
      webView.evaluateJavascript(getReplaceXMLRequestJS(), result -> {
      });
    }
  }

  // This call is Deprecated in API level 21
  @SuppressWarnings("deprecation")
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
    return super.shouldInterceptRequest(webView, url);
  }

  // This call requires API level 21
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView webView,
      WebResourceRequest request) {
    return super.shouldInterceptRequest(webView, request);
  }
}
