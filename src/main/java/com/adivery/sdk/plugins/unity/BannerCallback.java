/*
 * Banner events from showBannerAd: an error message, a finished load, and a click.
 */
package com.adivery.sdk.plugins.unity;

public interface BannerCallback {
    void onError(String code);
    void onAdLoaded();
    void onAdClicked();
}
