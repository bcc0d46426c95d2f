/*
 * Full-screen events forwarded by setFullScreenAdCallback, each naming its placement; onError
 * carries the placement and an SDK log message, and onRewardedAdClosed adds the rewarded flag.
 */
package com.adivery.sdk.plugins.unity;

public interface FullScreenAdCallback {
    void onError(String code,  String message);
    void onInterstitialAdLoaded( String placement);

    void onInterstitialAdShown(String placement);

    void onInterstitialAdClicked( String placement);

    void onInterstitialAdClosed(String placement);

    void onRewardedAdLoaded( String placement);

    void onRewardedAdShown(String placement);

    void onRewardedAdClicked( String placement);

    void onRewardedAdClosed(String placement,  boolean rewarded);
}
