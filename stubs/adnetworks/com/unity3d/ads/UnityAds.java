// A plain stand-in for the Unity Ads SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads fill every named placement once the SDK is initialized with a game id. A show puts a full-screen ad
 * view on the activity: a tap on it is a click, its Close button completes the show and its Skip button skips it.
 */
public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY, INVALID_ARGUMENT }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = new HashSet<>();
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Does nothing in this stub, unlike Unity Ads, which turns on the SDK's debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        initialized = gameId != null && !gameId.isEmpty();
        HANDLER.post(() -> {
            if (initialized) listener.onInitializationComplete();
            else listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id is empty");
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        HANDLER.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            } else if (placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "placement id is empty");
            } else {
                READY.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        HANDLER.post(() -> {
            if (activity == null) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "activity is null");
            } else if (!READY.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement " + placementId + " is not ready");
            } else {
                FrameLayout ad = new FrameLayout(activity);
                ad.setOnClickListener(v -> listener.onUnityAdsShowClick(placementId));
                // Close completes the show and Skip skips it.
                for (UnityAdsShowCompletionState state : UnityAdsShowCompletionState.values()) {
                    Button button = new Button(activity);
                    button.setText(state == UnityAdsShowCompletionState.COMPLETED ? "Close" : "Skip");
                    button.setOnClickListener(v -> {
                        ((ViewGroup) ad.getParent()).removeView(ad);
                        listener.onUnityAdsShowComplete(placementId, state);
                    });
                    ad.addView(button, new FrameLayout.LayoutParams(-2, -2, ad.getChildCount() == 0 ? Gravity.END : Gravity.START));
                }
                // The ad here is a view laid over this activity's own content, unlike Unity Ads,
                // which shows its ads in a full-screen activity of its own.
                activity.addContentView(ad, new ViewGroup.LayoutParams(-1, -1));
                listener.onUnityAdsShowStart(placementId);
            }
        });
    }
}
