/*
 * Fires a tracking URL as a GET request with a 5-second connect timeout, following redirects and
 * passing cookies through CookieManager before and after. The response body is closed unread. The
 * object also holds the dispatcher and failure count that EventSender uses.
 */
package com.adivery.sdk

import android.text.TextUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

object TrackingUrlSender {

    // Declared before dispatcher, whose constructor reads them.
    val queue = LinkedBlockingQueue<Runnable>()
    val lock = ReentrantLock()

    val dispatcher = TrackingBackoffExecutor()
    var failureCount: Int = 0

    fun track(url: String) {
        openTrackingUrl(url)
    }


    fun openTrackingUrl(url: String) {
        // An empty URL returns without error, so EventSender records it as sent.
        if (TextUtils.isEmpty(url)) return

        var connection: HttpURLConnection? = null
        try {
            val realUrl = URL(url)
            connection = realUrl.openConnection() as HttpURLConnection
            connection.setConnectTimeout(5000)
            CookieManager.loadCookies(connection)
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Connection", "close")
            connection.requestMethod = "GET"

            // Status 400 and above switch to the error stream, so HTTP errors do not throw here,
            // but connection failures propagate to the caller.
            val responseStream = if (connection.responseCode >= 400) {
                connection.errorStream
            } else {
                connection.inputStream
            }
            if (responseStream != null) {
                SdkUtils.closeQuietly(responseStream)
            }

            CookieManager.saveCookies(connection)
        } finally {
            if (connection != null) {
                try {
                    connection.inputStream.close()
                } catch (exception: Exception) {
                    AdLogger.logWarning("Failed to close tracking url connection." , exception)
                }
                // Released even when the status was an error or the request failed.
                connection.disconnect()
            }
        }
    }
}
