/*
 * Contract for loaders typed by their callback: createLoader returns an AdLoadTask, and load takes
 * the same context, JSON params and callback.
 */
package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

abstract class AdLoaderFactory<Callback: AdCallback> {
    abstract fun createLoader(
        context: Context,
        params: JSONObject,
        callback: Callback
    ): AdLoadTask

    abstract fun load(
        context: Context,
        params: JSONObject,
        callback: Callback
    )
}
