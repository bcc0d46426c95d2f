package com.adivery.sdk

import android.content.Context
import org.json.JSONObject

internal abstract class NativeAdapter : AdLoaderFactory<SimpleAdListener>() {
    override open fun createLoader(context: Context, params: JSONObject, callback: SimpleAdListener): AdLoader2 {
        // The caller's listener is wrapped so that it receives events only while the loader
        // reports loaded.
        return AdLoader2 { loader ->
            load(context, params, NativeLoadGuardCallback(loader, callback))
        }
    }
}
