/*
 * Creates interstitial load tasks whose network callbacks pass through LoadGuardCallback, bound to
 * the same task instance.
 */
package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

internal abstract class InterstitialAdapter : AdLoaderFactory<InterstitialAdCallback>() {
    override open fun createLoader(context: Context, params: JSONObject, callback: InterstitialAdCallback): AdLoadTask {
        return AdLoadTask { loader ->
            load(context, params, LoadGuardCallback(loader, callback))
        }
    }
}
