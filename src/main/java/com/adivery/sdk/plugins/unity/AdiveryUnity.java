/*
 * Connects a Unity C# layer to the Adivery SDK through static methods that forward to Adivery's
 * static API. Most of them wrap their work in a Runnable and post it through
 * SdkUtils.runOnMainThread. isLoaded and setFullScreenAdCallback instead run on the caller's
 * thread. Events come back through three callback interfaces. One FullScreenAdCallback hears every
 * placement, while each banner or native request carries its own BannerCallback or NativeCallback.
 */
package com.adivery.sdk.plugins.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adivery.sdk.AdEventListener;
import com.adivery.sdk.AdListener;
import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAd;
import com.adivery.sdk.BannerAdView;
import com.adivery.sdk.SimpleAdListener;
import com.adivery.sdk.SdkUtils;

/**
 * Static entry points. Every method except isLoaded only hands a Runnable to
 * SdkUtils.runOnMainThread, so its work may not be done by the time the method returns.
 */
public class AdiveryUnity {
    /**
     * Passes the application and app id to Adivery.initialize from the main thread, so the caller
     * may return before initialization begins.
     */
    public static void configure(final Application application, final String app_id) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.initialize(application, app_id);
            }
        });
    }

    /**
     * Forwards the id to Adivery.setUserId once the posted Runnable runs on the main thread.
     */
    public static void setUserId(final String id) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.setUserId(id);
            }
        });
    }

    /**
     * Shows the ad of this placement through Adivery.showAd on the main thread; isLoaded can
     * report whether that placement is ready first.
     */
    public static void showAd(final String placementId) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.showAd(placementId);
            }
        });
    }

    /**
     * Unlike the others, this calls Adivery.isAdReady directly rather than through
     * SdkUtils.runOnMainThread, so it answers on the caller's thread.
     */
    public static boolean isLoaded(final String placementId) {
        // Answers with whatever Adivery.isAdReady reports at this moment, so a prepare call posted
        // just before may not have run yet and the result can still be false.
        return Adivery.isAdReady(placementId);
    }

    /**
     * Rewarded placements are readied through Adivery.prepareAd, whereas prepareInterstitialAd
     * goes through Adivery.loadAd.
     */
    public static void prepareRewardedAd(final Context context, final String placementId) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.prepareAd(placementId);
            }
        });
    }

    /**
     * Interstitial placements load through Adivery.loadAd, posted to the main thread like the
     * other calls.
     */
    public static void prepareInterstitialAd(final Context context, final String placementId) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.loadAd(placementId);
            }
        });
    }

    /**
     * Switches SDK logging on or off once the Runnable reaches the main thread.
     */
    public static void setLoggingEnabled(final boolean isLoggingEnabled) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Adivery.setLoggingEnabled(isLoggingEnabled);
            }
        });
    }

    /**
     * The C# side hears the full-screen events of every placement; a logged error comes as onError
     * with the placement as its code.
     */
    public static void setFullScreenAdCallback(final FullScreenAdCallback callback) {
        // The listener is registered at once on the caller's thread with no hop through
        // runOnMainThread, and each event passes its placement name straight to the matching
        // callback method.
        Adivery.addListener(new AdEventListener() {
            @Override
            public void onInterstitialAdLoaded(String placement) {
                callback.onInterstitialAdLoaded(placement);
            }

            @Override
            public void onInterstitialAdShown(String placement) {
                callback.onInterstitialAdShown(placement);
            }

            @Override
            public void onInterstitialAdClicked(String placement) {
                callback.onInterstitialAdClicked(placement);
            }

            @Override
            public void onInterstitialAdClosed(String placement) {
                callback.onInterstitialAdClosed(placement);
            }

            @Override
            public void onRewardedAdLoaded(String placement) {
                callback.onRewardedAdLoaded(placement);
            }

            @Override
            public void onRewardedAdShown(String placement) {
                callback.onRewardedAdShown(placement);
            }

            @Override
            public void onRewardedAdClicked(String placement) {
                callback.onRewardedAdClicked(placement);
            }

            @Override
            public void onRewardedAdClosed(String placement, boolean rewarded) {
                // The SDK's rewarded flag is handed on unchanged together with the placement.
                callback.onRewardedAdClosed(placement, rewarded);
            }

            @Override
            public void log(String placement, String message) {
                // The SDK's log message becomes the second argument of onError, after the
                // placement.
                callback.onError(placement, message);
            }
        });
    }

    /**
     * Puts a banner at the bottom of the activity and loads it.
     */
    public static void showBannerAd(final Activity activity, final String placementId, final BannerCallback callback) {
        // All view work sits inside the Runnable because Android views must be created and
        // attached on the main thread.
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A fresh view bound to this activity is built on every call.
                BannerAdView bannerAdView = new BannerAdView(activity);
                bannerAdView.setPlacementId(placementId);
                // The listener is attached before the view is added and loaded, so events raised
                // by loadAd reach the callback.
                bannerAdView.setBannerAdListener(new AdListener() {
                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    public void onAdLoaded() {
                        callback.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onAdClicked();
                    }
                });
                // addContentView lays the banner over the existing content; wrap_content sizing
                // with BOTTOM | CENTER_HORIZONTAL centres it along the bottom edge.
                activity.addContentView(bannerAdView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                // Loading starts only after the view is in the activity's layout.
                bannerAdView.loadAd();
            }
        });
    }

    /**
     * Requests a native ad; the C# side hears it load, and its impression and click once recorded.
     */
    public static void requestNativeAd(final Context context, final String placementId, final NativeCallback callback) {
        SdkUtils.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener turns each SDK event into a callback call that carries no ad
                // object.
                Adivery.requestInterstitialAd(context, placementId, new SimpleAdListener() {
                    @Override
                    public void onAdLoaded(AdiveryNativeAd ad) {
                        callback.onAdLoaded();
                    }

                    @Override
                    public void onAdShown() {
                        callback.onAdShown();
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onAdClicked();
                    }

                    // Load failures and show failures both arrive as onError with the SDK's
                    // reason, so the C# side cannot tell them apart by method.
                    @Override
                    public void onAdLoadFailed(String reason) {
                        callback.onError(reason);
                    }

                    @Override
                    public void onAdShowFailed(String reason) {
                        callback.onError(reason);
                    }
                });
            }
        });
    }
}
