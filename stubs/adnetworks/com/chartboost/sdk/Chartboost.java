// A plain stand-in for the Chartboost ad SDK.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import java.util.HashSet;
import java.util.Set;

/**
 * Caches a rewarded video for any location once started with an app id and signature; a show plays
 * it to its end. Every event goes to the one delegate set last.
 */
public class Chartboost {
    public enum CBPIDataUseConsent { YES_BEHAVIORAL }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> CACHED = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static boolean started;

    /**
     * Empty: the consent is dropped, while the Chartboost SDK records it.
     */
    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    public static void setShouldPrefetchVideoContent(boolean prefetch) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static boolean hasRewardedVideo(String location) {
        return CACHED.contains(location);
    }

    public static void cacheRewardedVideo(String location) {
        // Fills every location on the next main-looper pass, unlike the Chartboost SDK, which
        // fetches ads over the network.
        HANDLER.post(() -> {
            if (!started) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else {
                CACHED.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showRewardedVideo(String location) {
        if (!CACHED.remove(location)) return;
        HANDLER.post(() -> {
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
        });
    }
}
