package com.adivery.mediation;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Base client for mediation WebViews. Both request overrides only delegate.
 */
public class WebViewClient extends android.webkit.WebViewClient {
  /**
   * Injected as is, not formatted. An XHR whose URL doesn't begin with baseUrl is sent to the
   * proxy at baseUrl with the original URL encodeURIComponent-encoded in "redirect", so stacked
   * wrappers leave it alone. No mediation parameter is added.
   */
  private String replaceXMLRequestJS ="(function (open) {" +
      "XMLHttpRequest.prototype.open = function () {" +
      "console.log(\"intercepted xml http request\",Array.prototype.slice.call(arguments));" +
      "const baseUrl = \"https://mediation.example\";" +
      "const url = arguments[1];" +
      "if (!url.startsWith(baseUrl)) {" +
      "const newUrl =" +
      "baseUrl + \"/?redirect=\" +" +
      "encodeURIComponent(url);" +
      "arguments[1] = newUrl;" +
      "console.log(\"updated url: \" + newUrl);" +
      "}" +
      "return open.apply(this, arguments);" +
      "};" +
      "})(XMLHttpRequest.prototype.open);";

  @Override
  public void onLoadResource(final WebView webView, String url) {
    super.onLoadResource(webView, url);

    // evaluateJavascript needs API 19; below that, requests go out unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Injected after every resource load, wrapping the current open once more each time. The
      // script's result is ignored.
      webView.evaluateJavascript(replaceXMLRequestJS, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String result) {
        }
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
