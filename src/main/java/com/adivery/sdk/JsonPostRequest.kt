/*
 * Sends a JSON object by HTTP POST and returns the server's reply parsed as JSON, once for each
 * call to get. The body is turned into text once, when the object is built. Cookies are loaded
 * before the body is written and saved after the status code is read. A 200 reply is returned. A
 * 400 becomes an AdException carrying the server's joined "errors" text. Other statuses, I/O
 * failures and unparsable replies are thrown as exceptions.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.closeQuietly
import com.adivery.sdk.SdkUtils.readStreamToString
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

internal class JsonPostRequest(private val url: String, body: JSONObject) : Supplier<JSONObject> {
    /**
     * Serialized once, so later edits to the passed JSONObject don't change what is sent, and
     * repeated get calls send the same text.
     */
    private val body: String = body.toString()

    override fun get(): JSONObject {
        var responseStream: InputStream? = null
        var requestStream: OutputStream? = null
        try {
            AdLogger.logDebug(String.format("Request url: %s", url))
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.useCaches = false
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            connection.setRequestProperty("Accept", "application/json")
            CookieManager.loadCookies(connection)
            requestStream = connection.outputStream
            requestStream.write(body.toByteArray(Charset.forName("UTF-8")))
            AdLogger.logDebug(String.format("Request body: %s", body))
            val statusCode = connection.responseCode
            AdLogger.logDebug(String.format("Response status code: %s", statusCode))
            CookieManager.saveCookies(connection)
            // HttpURLConnection throws from inputStream for error statuses, so replies with status
            // 400 and above are read from errorStream instead.
            responseStream = if (statusCode < 400) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val responseBody = readStreamToString(responseStream)
            AdLogger.logDebug(String.format("Response body: %s", responseBody))
            // An empty or non-JSON body throws JSONException, which surfaces as
            // AdException("Internal error").
            val responseJson = JSONObject(responseBody ?: "")
            var statusMessage: String? = null
            if (statusCode != HttpURLConnection.HTTP_OK) {
                // Join the server's "errors" entries into one message
                val builder = StringBuilder()
                val errors = responseJson.optJSONArray("errors")
                if (errors != null) {
                    for (i in 0 until errors.length()) {
                        val error = errors.optString(i)
                        if (error != null) {
                            if (builder.isNotEmpty()) builder.append(", ")
                            builder.append(error)
                        }
                    }
                }
                // For example, errors ["a","b"] give "a, b"; a missing or empty array gives
                // "Unspecified reason".
                statusMessage = if (builder.isNotEmpty()) builder.toString() else "Unspecified reason"
            }
            // A 400 gives AdException with the joined message; any other status but 200, including
            // other 2xx codes, gives SdkException.
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw AdException(statusMessage ?: "Unspecified reason")
            } else if (statusCode != HttpURLConnection.HTTP_OK) {
                throw SdkException("Internal error")
            }
            return responseJson
        } catch (e: IOException) {
            // Timeouts arrive here too, since SocketTimeoutException is an IOException.
            throw SdkException("Network error", e)
        } catch (e: JSONException) {
            throw AdException("Internal error", e)
        } finally {
            closeQuietly(responseStream)
            closeQuietly(requestStream)
        }
    }

    companion object {

        /**
         * Milliseconds, used for both connecting and reading.
         */
        private const val TIMEOUT = 5000
    }
}
