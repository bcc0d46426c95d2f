/*
 * Creates native load tasks that pass the network's callbacks through NativeLoadGuardCallback,
 * bound to that task.
 */
package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

internal abstract class NativeAdapter : AdLoaderFactory<SimpleAdListener>() {
    override open fun createLoader(context: Context, params: JSONObject, callback: SimpleAdListener): AdLoadTask {
        return AdLoadTask { loader ->
            load(context, params, NativeLoadGuardCallback(loader, callback))
        }
    }
}
