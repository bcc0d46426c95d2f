/*
 * fetch builds the request body, posts it and stores the parsed Result as the process-wide result.
 * It then hands that Result to every listener queued through install(listener). All of this runs
 * under the class lock, so concurrent fetches run one at a time.
 */
package com.adivery.sdk

import android.content.Context
import android.os.Build
import org.json.JSONObject

/**
 * The installation call: posts the app and device to Endpoints.installationUrl and hands the
 * network configs and flags of the reply to the listeners waiting for it.
 */
class AppInstaller(private val context: Context, private val appId: String) {

    interface Listener {
        fun onResult(result: Result?)
    }

    class Config(val key: String, val params: JSONObject)

    class Result(data: JSONObject) {
        val configs: List<Config?>
        val isTestMode: Boolean = data.optBoolean("test_mode", false)

        init {
            // networks is required, so a reply without it throws JSONException; each entry needs a
            // key, and missing params become an empty object.
            val networks = data.getJSONArray("networks")
            configs = (0 until networks.length()).map { networks.getJSONObject(it) }
                .map { Config(it.getString("key"), it.optJSONObject("params") ?: JSONObject()) }
        }
    }

    /**
     * Always asks the server; failures are thrown to the caller.
     */
    fun start() {
        fetch()
    }

    /**
     * Asks the server only when no installation has succeeded in this process yet.
     */
    fun install(): Result = result ?: fetch()

    private fun fetch(): Result = synchronized(AppInstaller::class.java) {
        val body = JSONObject()
            .put("app_id", appId)
            .put("package_name", context.packageName)
            .put("os_version", Build.VERSION.SDK_INT)
            .put("advertising_id", AdvertisingIdProvider.id)
        // The location is added only when one was saved.
        SdkUtils.getSavedLocation(context)?.let {
            body.put("location", JSONObject().put("lat", it.latitude).put("lng", it.longitude))
        }
        val installed = Result(JsonPostRequest(Endpoints.getInstallationUrl(), body).get())
        result = installed
        // Each listener hears one result.
        val waiting = ArrayList(listeners)
        // Cleared before the calls, so a listener added after this fetch waits for the next one;
        // the stored result is not replayed to it.
        listeners.clear()
        waiting.forEach { it.onResult(installed) }
        installed
    }

    companion object {
        /**
         * Shared by all instances, like result.
         */
        private val listeners = ArrayList<Listener>()

        @Volatile
        private var result: Result? = null

        fun install(listener: Listener) {
            synchronized(AppInstaller::class.java) { listeners.add(listener) }
        }
    }
}
