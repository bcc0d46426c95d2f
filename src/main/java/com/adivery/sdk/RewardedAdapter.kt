/*
 * Subclasses implement load for one network. createLoader wraps that call in an AdLoadTask and
 * gives load a callback that consults the task's loader before passing each event on. Any event
 * that arrives while isLoaded() returns false is dropped.
 */
package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

/**
 * Wraps loadAd in an AdLoadTask so that every event passes through the loader's isLoaded() check.
 */
abstract class RewardedAdapter : AdLoaderFactory<RewardedAdCallback>() {
    var active = false

    override fun createLoader(context: Context, params: JSONObject, callback: RewardedAdCallback): AdLoadTask {
        // createLoader only builds the task. load runs inside this lambda, at whatever time the
        // task invokes it.
        return AdLoadTask { adLoader ->
            // Events are forwarded only while the loader still accepts them.
            load(context, params, object : RewardedAdCallback() {
                override fun onRewarded(rewarded: Boolean) {
                    // Every handler below repeats this check, so subclass callbacks arriving while
                    // isLoaded() is false are silently ignored.
                    if (adLoader.isLoaded()) {
                        callback.onRewarded(rewarded)
                    }
                }

                override fun onAdShown() {
                    if (adLoader.isLoaded()) {
                        callback.onAdShown()
                    }
                }

                override fun onAdShowFailed(reason: String) {
                    if (adLoader.isLoaded()) {
                        callback.onAdShowFailed(reason)
                    }
                }

                // A load failure goes to the loader instead of the caller's onAdLoadFailed.
                override fun onAdLoadFailed(reason: String) {
                    if (adLoader.isLoaded()) {
                        adLoader.notifyFailed(reason)
                    }
                }

                override fun onAdClicked() {
                    if (adLoader.isLoaded()) {
                        callback.onAdClicked()
                    }
                }

                override fun onAdLoaded(ad: LoadedAd) {
                    if (adLoader.isLoaded()) {
                        // The caller receives the ad before the loader is told it loaded.
                        callback.onAdLoaded(ad)
                        adLoader.notifyLoaded()
                    }
                }
            })
        }
    }
}
