/*
 * Static facade over one lazily created AdiverySdk that forwards each call to it. loadAd and
 * prepareAd take the application from the SDK instead of a caller context, while configure and
 * initialize both end in start.
 */
package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

public class Adivery {

    public static volatile AdiverySdk instance;

    public static AdiverySdk getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // creating another instance. volatile makes the finished object visible to other
            // threads.
            synchronized (AdiverySdk.class) {
                if (instance == null) {
                    instance = new AdiverySdk();
                }
            }
        }
        return instance;
    }

    public static void startSession(Context context, String userId) {
        // The value is sent as the user id of every ad request.
        getInstance().setUserId(userId);
    }

    public static void requestBannerAd(Context activity, String placementId, com.adivery.sdk.AdSize bannerSize, AdListenerAdapter listener, boolean retryOnError) {
        getInstance().loadBanner(activity, placementId, bannerSize, listener, retryOnError);
    }

    public static void requestInterstitialAd(Context activity, String placementId, SimpleAdListener listener) {
        // Interstitial requests are routed through loadNative with fixed arguments.
        getInstance().loadNative(activity, placementId, listener, 1, true);
    }

    public static boolean isAdReady(String placementId) {
        return getInstance().isReady(placementId);
    }

    public static void loadAd(String placementId) {
        // Preloads an interstitial, while prepareAd preloads a rewarded ad. Both use the
        // application stored in the SDK.
        getInstance().preloadInterstitial(getInstance().getApplication(), placementId);
    }

    public static void showAd(String placementId) {
        getInstance().showAd(placementId);
    }

    public static void prepareAd(String placementId) {
        getInstance().preloadRewarded(getInstance().getApplication(), placementId);
    }

    public static void configure(Context context, String appId) {
        // The cast relies on getApplicationContext returning the Application object. Any other
        // context type throws ClassCastException here.
        getInstance().start((Application) context.getApplicationContext(), appId);
    }

    /**
     * Forwards to start, as configure does with the application of its context.
     */
    public static void initialize(Application application, String appId) {
        getInstance().start(application, appId);
    }

    public static void setTestMode(boolean enable) {
        getInstance().setTestMode(enable);
    }

    /**
     * Sent as the user id of every ad request.
     */
    public static void setUserId(String userId) {
        getInstance().setUserId(userId);
    }

    public static void setLoggingEnabled(boolean enabled) {
        // Logging is toggled on the AdLogger singleton, not on the SDK instance.
        AdLogger.INSTANCE.setEnabled(enabled);
    }

    public static void addListener(AdEventListener listener) {
        getInstance().addListener(listener);
    }

    public static void removeListener(AdEventListener listener) {
        getInstance().removeListener(listener);
    }

    public static void requestAdWithListener(String placementId, AdEventListener listener) {
        // Only forwards to addPlacementListener, which registers the listener for this placement.
        getInstance().addPlacementListener(placementId, listener);
    }
}
