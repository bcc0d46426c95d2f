package com.adivery.sdk.plugins.unity;

import android.app.Application;
import android.content.Context;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.h1;

/**
 * Static entry points. Every method except isLoaded only hands a Runnable to h1.b, so its work is
 * not done by the time the method returns.
 */
public class AdiveryUnity {
    public static void configure(final Application application, final String app_id) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.a(application, app_id);
            }
        });
    }

    public static void setUserId(final String id) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.c(id);
            }
        });
    }

    public static void showAd(final String type) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.d(type);
            }
        });
    }

    /**
     * Unlike the others, this calls Adivery.a directly rather than through h1.b, so it answers on
     * the caller's thread.
     */
    public static boolean isLoaded(final String type) {
        return Adivery.a(type);
    }

    public static void prepareRewardedAd(final Context context, final String app_id) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.b(context, app_id);
            }
        });
    }

    public static void prepareInterstitialAd(final Context context, final String app_id) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.a(context, app_id);
            }
        });
    }

    public static void setLoggingEnabled(final boolean isLoggingEnabled) {
        h1.b(new Runnable() {
            @Override
            public void run() {
                Adivery.a(isLoggingEnabled);
            }
        });
    }
}
