/*
 * Caches files downloaded from URLs on disk, keyed by a hash of the URL, in an adivery-cache
 * folder under the app cache directory. init opens the cache once; until that succeeds, lookups
 * return null or false and downloads are fetched but not stored. createDownloadTask wraps a
 * download in a Runnable for the caller to run. downloadFile skips URLs already cached and streams
 * a 2xx response into the cache through putStream, while getCachedPath and getStream read entries
 * back.
 */
package com.adivery.sdk

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal object FileCache {

    /**
     * Stays null if init never got a context or opening failed.
     */
    private var diskCache: DiskCache? = null

    fun createDownloadTask(url: String?): Runnable? {
        if (url == null)
            return null

        return Runnable {
            downloadFile(url)
        }
    }

    fun init(context: Context?) {
        initCache(context)
    }

    private fun initCache(context: Context?) {
        if (context == null)
            return
        // Opened only once; later init calls keep the existing cache.
        if (diskCache == null) {
            val cacheFolder = getCacheFolder(context) ?: return
            val size = SdkUtils.getDefaultCacheSize(cacheFolder)

            try {
                diskCache = DiskCache.open(cacheFolder, 1, 1, size)
            } catch (e: IOException) {
                AdLogger.logDebug("cannot create lruCache")
            }
        }
    }

    fun getCachedPath(url: String?): String? {
        val cache = diskCache ?: return null

        // Checks the entry's file directly on disk as <cache dir>/<hashed key>.0 rather than
        // through get.
        val cacheFile = cache.directory().toString() + File.separator + keyFor(url) + ".0"
        return if (File(cacheFile).exists()) {
            cacheFile
        } else null
    }

    fun getStream(url: String?): InputStream? {
        val cache = diskCache ?: return null
        try {
            return cache.get(keyFor(url))?.getInputStream(0)
        } catch (e: IOException) {
            return null
        }
    }

    private fun contains(url: String): Boolean {
        val cache = diskCache ?: return false
        try {
            // Any entry returned by get counts as cached; an IOException counts as absent.
            cache.get(keyFor(url))?.run {
                return true
            }
        } catch (ignored: IOException) {
        }
        return false
    }

    private fun downloadFile(url: String) {
        if (contains(url)) {
            AdLogger.logDebug("cache $url already exists")
            return
        }
        var stream: BufferedInputStream? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            stream = BufferedInputStream(connection.inputStream)
            val statusCode = connection.responseCode

            // Only a 2xx status is stored; any other status returns early, and thrown errors are
            // logged, leaving the cache without an entry.
            if (statusCode in 200..299) {
                putStream(url, stream)
            } else {
                AdLogger.logDebug("VideoDownloader encountered unexpected statusCode: $statusCode")
                return
            }
        } catch (e: Exception) {
            AdLogger.logDebug("FileDownloader internal error", e)
        } finally {
            StreamUtils.closeQuietly(stream)
            connection?.disconnect()
        }
        AdLogger.logDebug("end download")
    }

    private fun getCacheFolder(context: Context): File? {
        val cacheFolder = context.cacheDir ?: return null

        return File(cacheFolder.path + File.separator + "adivery-cache")
    }

    private fun putStream(url: String, stream: InputStream): Boolean {
        val cache = diskCache ?: return false
        var editor: DiskCache.Editor? = null
        var dataOutput: BufferedOutputStream? = null
        try {

            // A null editor means nothing is written and false is returned.
            editor = cache.edit(keyFor(url)) ?: return false

            dataOutput = BufferedOutputStream(editor.newOutputStream(0))
            StreamUtils.copyStream(stream, dataOutput)
            dataOutput.flush()
            dataOutput.close()

            // Output and cache are flushed before commit publishes the entry.
            diskCache!!.flush()

            editor.commit()
            return true
        } catch (e: Exception) {
            AdLogger.logDebug("cannot put into cache", e)
            StreamUtils.closeQuietly(dataOutput)
            // On failure the partial output is closed and the edit aborted; an error from abort
            // itself is ignored.
            try {
                editor?.abort()
            } catch (ex: IOException) {
            }

        }

        return false
    }

    private fun keyFor(url: String?): String {
        // The same URL always gives the same key, so a repeat download is caught by contains.
        return SdkUtils.hashUrl(url!!)
    }

}
