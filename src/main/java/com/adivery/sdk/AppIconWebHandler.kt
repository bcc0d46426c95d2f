/*
 * Serves WebView resource requests from local data. A request whose scheme, host and path match
 * the stored icon URL gets the kept icon bytes, with a MIME type sniffed from their content. Any
 * other URL is looked up in FileCache, with a MIME type taken from its extension. If the cache has
 * no stream, no response is built.
 */
package com.adivery.sdk

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection

class AppIconWebHandler() {
    var iconUrl: String? = null
    var iconBytes: ByteArray? = null

    fun shouldIntercept(uri: Uri): WebResourceResponse? {
        return buildResponse(uri.scheme + "://" + uri.host + uri.path)
    }

    fun buildResponse(url: String): WebResourceResponse? {
        if (url == iconUrl) {
            try {
                // Each request gets its own stream over the kept bytes, so a reload serves the
                // whole icon again.
                val iconStream = ByteArrayInputStream(iconBytes!!)
                // guessContentTypeFromStream marks and resets the stream, so the response still
                // starts at byte zero; it gives null when no type is recognized.
                val mime = URLConnection.guessContentTypeFromStream(iconStream)
                return WebResourceResponse(mime, "UTF-8", iconStream)
            } catch (e: IOException) {
                AdLogger.logDebug("cannot find mime type of app icon.")
            }
        }
        val mime = getMimeType(url)
        val stream = FileCache.getStream(url) ?: return null
        return WebResourceResponse(mime, "UTF-8", stream)
    }

    fun setIcon(url: String?, stream: InputStream?) {
        // A null stream keeps the previous icon URL and bytes.
        if (stream == null) {
            return
        }

        iconUrl = url
        // use closes the stream after reading it fully.
        iconBytes = stream.use { it.readBytes() }
    }

    fun getMimeType(url: String?): String? {
        // getFileExtensionFromUrl gives an empty string when there is no extension, and the lookup
        // then gives null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            val mime = MimeTypeMap.getSingleton()
            return mime.getMimeTypeFromExtension(extension)
        }
        return null
    }

}
