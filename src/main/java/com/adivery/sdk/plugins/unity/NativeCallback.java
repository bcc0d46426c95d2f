/*
 * Events from requestNativeAd; onError gets the reason a load or a show failed.
 */
package com.adivery.sdk.plugins.unity;

public interface NativeCallback {
    void onError(String code);
    void onAdLoaded();
    void onAdShown();
    void onAdClicked();
}
