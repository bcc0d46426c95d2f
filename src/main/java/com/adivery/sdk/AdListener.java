/*
 * Ad callbacks where onAdClosed and onAdShown do nothing unless overridden.
 */
package com.adivery.sdk;

public class AdListener {
    public void onError(String message) {
        throw null;
    }

    public void onAdLoaded() {
        throw null;
    }

    public void onAdClosed() {

    }

    public void onAdClicked() {
        throw null;
    }

    public void onAdShown() {

    }
}
