/*
 * Turns AdListenerAdapter callbacks into AdLoadTask objects whose block calls load with an inner
 * adapter that forwards events only while adLoader.isLoaded() returns true. Rendered, clicked and
 * show-failed events reach the caller's callback. Load failures instead go to the loader through
 * notifyFailed and never reach the caller.
 */
package com.adivery.sdk

import android.content.Context
import android.view.View
import org.json.JSONObject

abstract class BaseAdLoaderFactory : AdLoaderFactory<AdListenerAdapter>() {
    override fun createLoader(
        context: Context,
        params: JSONObject,
        callback: AdListenerAdapter
    ): AdLoadTask {
        return AdLoadTask { adLoader ->
            load(context, params, object : AdListenerAdapter() {
                override fun onAdRendered(adView: View) {
                    if (adLoader.isLoaded()) {
                        callback.onAdRendered(adView)
                        // The caller sees the rendered view before the loader is told the load
                        // finished.
                        adLoader.notifyLoaded()
                    }
                }

                override fun onAdClicked() {
                    if (adLoader.isLoaded()) {
                        callback.onAdClicked()
                    }
                }

                override fun onAdLoadFailed(reason: String) {
                    if (adLoader.isLoaded()) {
                        adLoader.notifyFailed(reason)
                    }
                }

                override fun onAdShowFailed(reason: String) {
                    if (adLoader.isLoaded()) {
                        callback.onAdShowFailed(reason)
                    }
                }
            })
        }
    }
}
