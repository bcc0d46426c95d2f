// A plain stand-in for the ironSource mediation SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Once initialized with an Activity and an app key, an interstitial loads on request and a rewarded
 * video is kept available, its availability told to the rewarded listener. Shows play to the end.
 */
public class IronSource {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static boolean interstitialReady;
    private static boolean rewardedAvailable;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedListener;
    private static LogListener logListener;

    public static void init(Activity activity, String appKey) {
        initialized = activity != null && appKey != null && !appKey.isEmpty();
        if (logListener != null) logListener.onLog(IronSourceLogger.IronSourceTag.API, "init " + (initialized ? "succeeded" : "failed"), 1);
        // Rewarded video becomes available one main-looper pass after init, with nothing fetched,
        // unlike the ironSource SDK, which loads over the network.
        if (initialized) HANDLER.post(() -> setRewardedAvailable(true));
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        HANDLER.post(() -> {
            // Ready whenever init succeeded; the ironSource SDK loads an interstitial from the
            // network.
            interstitialReady = initialized;
            if (initialized) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("init() has not been called"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        HANDLER.post(() -> {
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError("no interstitial is ready"));
                return;
            }
            // Nothing is displayed and the callbacks fire back to back, while the ironSource SDK
            // opens a full-screen ad.
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedListener = null;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        boolean available = rewardedAvailable;
        rewardedAvailable = false;
        HANDLER.post(() -> {
            RewardedVideoListener listener = rewardedListener;
            if (listener == null) return;
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError("no rewarded video is available"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
            // The next video is cached after the show.
            HANDLER.post(() -> setRewardedAvailable(true));
        });
    }

    private static void setRewardedAvailable(boolean available) {
        rewardedAvailable = available;
        if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(available);
    }
}
