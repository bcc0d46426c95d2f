/*
 * start parks the ad in a companion field and launches the activity. onCreate takes the ad out,
 * clears the field, picks a screen and forwards each lifecycle call to it. The screen's onClose
 * finishes the activity, and onDestroy tells the ad's callback how it ended. A second start before
 * onCreate replaces the pending ad.
 */
package com.adivery.sdk.networks.adivery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adivery.sdk.AdActivityBase
import com.adivery.sdk.FullScreenAdCallback
import com.adivery.sdk.AdObject
import com.adivery.sdk.InterstitialAdCallback
import com.adivery.sdk.RewardedAdCallback
import com.adivery.sdk.SandboxActivity
import com.adivery.sdk.VideoAdPlayer

/**
 * Shows a full-screen ad: a video ad in VideoAdPlayer, any other in SandboxActivity. When it
 * finishes, the ad's callback hears the close, or for a rewarded ad whether the video was watched.
 */
class AdActivity : Activity() {
    private var ad: AdObject<*>? = null
    private var screen: AdActivityBase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen ads are loaded with interstitial or rewarded callbacks.
        @Suppress("UNCHECKED_CAST")
        val ad = (pending ?: return finish()) as AdObject<out FullScreenAdCallback>
        // Clearing the field keeps a recreated activity from picking up this ad again.
        pending = null
        this.ad = ad
        val screen = if (ad.mediaUrls.has("video")) {
            VideoAdPlayer(this, ad)
        } else {
            SandboxActivity(this, ad)
        }
        screen.onClose = { finish() }
        this.screen = screen
        screen.onCreate()
    }

    override fun onStart() {
        super.onStart()
        screen?.onStart()
    }

    override fun onResume() {
        super.onResume()
        screen?.onResume()
    }

    override fun onPause() {
        super.onPause()
        screen?.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so Back closes the ad only if the screen's handler does so.
        screen?.onBackPressed()
    }

    override fun onDestroy() {
        screen?.onDestroy()
        // The reward depends only on video_status being exactly REWARDED. A missing key gives an
        // empty string and so false.
        when (val callback = ad?.callback) {
            is RewardedAdCallback -> callback.onRewarded(ad?.config?.optString("video_status") == "REWARDED")
            is InterstitialAdCallback -> callback.onAdClosed()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * The ad is not Parcelable, so it waits here for the activity that start launches.
         */
        private var pending: AdObject<*>? = null

        fun start(context: Context, ad: AdObject<*>?) {
            pending = ad
            context.startActivity(Intent(context, AdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
