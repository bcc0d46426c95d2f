/*
 * Builds an AdObject from an ad response on a background task. Responses with neither a bundle nor
 * a NATIVE placement are rejected at once. Otherwise the bundle and media downloads start, each
 * config.extra_configs entry becomes a child ad, listed media is preloaded, and the result goes to
 * the consumer. Failures reach the callback as load errors.
 */
package com.adivery.sdk

import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class AdObject<K : AdCallback?> private constructor(val bundleUrl: String, val mediaUrls: JSONObject, val config: JSONObject,
                                                    val intentLauncher: IntentLauncher, val callback: K) {
    val events = EventQueue(config.optJSONObject("events"))

    /**
     * Stays null until parseAd assigns it, so child ads keep null while parsed top-level ads get a
     * list, empty when there are no extra configs.
     */
    var children: List<AdObject<K>>? = null

    companion object AdObjectFactory {

        fun <T : AdCallback?> loadAd(
                data: JSONObject,
                callback: T,
                mediaLoader: MediaPreloader,
                adObjectConsumer: Callback<in AdObject<T>>) {

            // This check runs on the caller's thread before any async work, and the consumer is
            // never called.
            if (!data.has("bundle") && !isNativeAd(data)) {
                callback!!.onAdLoadFailed("No Ad found to show")
                return
            }

            AdFuture.supplyAsync<AdObject<T>> {
                parseAdSafely(data, callback, mediaLoader)
            }.onSuccess(adObjectConsumer).onError { error ->
                onLoadError(callback, error)
                return@onError null
            }
        }

        private fun <T : AdCallback?> parseAdSafely(
                data: JSONObject,
                callback: T,
                mediaLoader: MediaPreloader): AdObject<T> {
            return try {
                parseAd(data, callback, mediaLoader)
            } catch (e: JSONException) {
                throw SdkException("Internal error: failed to parse ad params.", e)
            }
        }

        private fun <T : AdCallback?> parseAd(
                data: JSONObject,
                callback: T,
                mediaLoader: MediaPreloader): AdObject<T> {

            val downloadTasks = LinkedList<AdFuture<Void>>()

            var bundleUrl = ""
            // Native ads may lack a bundle, so bundleUrl stays empty and every child receives it
            // too.
            if (data.has("bundle")) {
                bundleUrl = data.getString("bundle")
                val bundleTask = AdFuture.runAsync(FileCache.createDownloadTask(bundleUrl))
                downloadTasks.add(bundleTask)
            }

            // media is required, and a missing key throws JSONException, failing the whole load
            // whether or not the ad is native.
            val mediaArray = data.getJSONArray("media")
            val mediaUrls = JSONObject()
            for (i in 0 until mediaArray.length()) {
                val mediaObject = mediaArray.getJSONObject(i)
                val url = mediaObject.getString("url")
                // Media ids are keys, so a repeated id keeps the last url even though every entry
                // is still downloaded.
                mediaUrls.put(mediaObject.getString("id"), url)
                val mediaTask = AdFuture.runAsync(FileCache.createDownloadTask(mediaObject.getString("url")))
                downloadTasks.add(mediaTask)
            }

            // Each child is parsed and its own downloads awaited, one after another, before the
            // parent's downloads are awaited.
            val extraConfigs = data.optJSONObject("config")?.optJSONArray("extra_configs")
            val subAdList = ArrayList<AdObject<T>>()
            if (extraConfigs != null) {
                (0 until extraConfigs.length()).map { extraConfigs.getJSONObject(it) }.forEach { extraConfig ->
                    subAdList.add(parseSubAd(extraConfig, bundleUrl, callback, mediaLoader))
                }
            }

            // This is read only after the children, so a missing config fails here even though the
            // optional lookup above tolerated it.
            val config = data.getJSONObject("config")

            AdFuture.all(*downloadTasks.toTypedArray()).await()

            mediaLoader.preload(data)

            val intentLauncher = IntentLauncher(config)

            val adObject = AdObject(bundleUrl, mediaUrls, config, intentLauncher, callback)
            adObject.children = subAdList
            return adObject
        }

        private fun onLoadError(callback: AdCallback?, error: Throwable): Void? {
            AdLogger.logError("Failed to load ad.", error)
            // Only an SdkException found as the error's cause passes its message to the callback,
            // and any other failure is reported as Internal error.
            val cause = error.cause

            val message: String =
                if (cause is SdkException) {
                    cause.message!!
                } else {
                    "Internal error"
                }

            callback!!.onAdLoadFailed(message)
            return null
        }

        private fun <T : AdCallback?> parseSubAd(
                data: JSONObject,
                bundleUrl: String,
                callback: T,
                mediaLoader: MediaPreloader): AdObject<T> {
            val downloadTasks = LinkedList<AdFuture<Void>>()
            val mediaArray = data.getJSONArray("media")
            val mediaUrls = JSONObject()
            for (i in 0 until mediaArray.length()) {
                val mediaObject = mediaArray.getJSONObject(i)
                val url = mediaObject.getString("url")
                mediaUrls.put(mediaObject.getString("id"), url)
                val mediaTask = AdFuture.runAsync(FileCache.createDownloadTask(mediaObject.getString("url")))
                downloadTasks.add(mediaTask)
            }
            // Removing media mutates the entry inside the caller's extra_configs array, so neither
            // the child's config nor the preload call sees it.
            data.remove("media")
            AdFuture.all(*downloadTasks.toTypedArray()).await()
            mediaLoader.preload(data)
            return AdObject(bundleUrl, mediaUrls, data, IntentLauncher(data), callback)
        }

        /**
         * Any exception, such as config not being an object or lacking placement_type, counts as
         * not native.
         */
        private fun isNativeAd(adResponse: JSONObject): Boolean {
            try {
                if (adResponse.has("config")) {
                    val adConfig = adResponse.getJSONObject("config")
                    if (adConfig.getString("placement_type") == "NATIVE") {
                        return true
                    }
                }
            } catch (ignored: Exception) {

            }
            return false
        }
    }
}
