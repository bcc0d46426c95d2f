/*
 * Starts cache downloads for each preload_media entry that has both a non-empty url and extension,
 * skipping null responses, missing arrays and non-object entries.
 */
package com.adivery.sdk

import android.text.TextUtils
import java.util.LinkedList
import org.json.JSONObject

class MediaPreloader {

    fun preload(adResponse: JSONObject?) {
        if (adResponse == null) { return }

        val downloadTasks = LinkedList<AdFuture<Void>>()

        adResponse.optJSONArray("preload_media")?.let { preloadMedia ->
            val length = preloadMedia.length()
            for (i in 0 until length) {
                val cacheItem = preloadMedia.optJSONObject(i) ?: continue
                val url = cacheItem.optString("url")
                val extension = cacheItem.optString("extension")

                // The extension only gates the download, because the task is created from the url
                // alone.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(extension)) {
                    val task = AdFuture.runAsync(FileCache.createDownloadTask(url))
                    downloadTasks.add(task)
                }
            }

            AdFuture.all(*downloadTasks.toTypedArray())
        }
    }

}
