package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Static facade; every call goes to one lazily created shared AdiverySdk.
 */
public class Adivery {

    public static AdiverySdk instance;

    /**
     * The first null check lets later calls skip the lock. The second, inside the lock, stops two
     * racing threads from each creating an instance.
     */
    public static AdiverySdk getInstance() {
        if (instance == null) {
            synchronized (AdiverySdk.class) {
                if (instance == null) {
                    instance = new AdiverySdk();
                }
            }
        }
        return instance;
    }

    public static void startSession(Context context, String baseUrl) {
        getInstance().startSession(context, baseUrl);
    }

    public static void requestBannerAd(Context activity, String placementId, com.adivery.sdk.AdSize bannerSize, BannerAdLoadListener listener, boolean isTest) {
        getInstance().requestBannerAd(activity, placementId, bannerSize, listener, isTest);
    }

    public static void requestInterstitialAd(Context activity, String placementId, SimpleAdListener listener) {
        // Always passes the fixed values 1 and true for the SDK call's last two parameters.
        getInstance().requestInterstitialAd(activity, placementId, listener, 1, true);
    }

    public static boolean isAdReady(String s) {
        return getInstance().isAdReady(s);
    }

    public static void loadAd(String placementId) {
        getInstance().loadAd(placementId);
    }

    public static void showAd(String placementId) {
        getInstance().showAd(placementId);
    }

    public static void prepareAd(String placementId) {
        getInstance().prepareAd(placementId);
    }

    public static void configure(Context context, String appId) {
        getInstance().configure(context, appId);
    }

    /**
     * Forwards to start, which is separate from configure.
     */
    public static void initialize(Application application, String appId) {
        getInstance().start(application, appId);
    }

    public static void setTestMode(boolean enable) {
        getInstance().setTestMode(enable);
    }

    public static void addListener(AdEventListener listener) {
        getInstance().setListener(listener);
    }

    public static void removeListener(AdEventListener listener) {
        getInstance().removeListener(listener);
    }

    public static void requestAdWithListener(String s, AdEventListener listener) {
        getInstance().requestAd(s, listener);
    }
}
