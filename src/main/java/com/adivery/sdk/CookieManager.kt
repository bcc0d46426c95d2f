/*
 * Stores cookies from HTTP responses in a PersistentCookieStore, keyed by the connection's URI,
 * and attaches them to later requests to that URI. setContext must be called before saveCookies or
 * loadCookies, because both dereference the store with !! and throw otherwise. A URL that cannot
 * be turned into a URI is only logged, and the store or request is left unchanged.
 */
package com.adivery.sdk

import android.content.Context
import android.text.TextUtils
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URISyntaxException

object CookieManager {
    private var cookieStore: PersistentCookieStore? = null

    fun setContext(context: Context) {
        cookieStore = PersistentCookieStore(context)
    }

    fun saveCookies(connection: HttpURLConnection) {
        try {
            val uri = connection.url.toURI()
            for ((key, value) in connection.headerFields) {
                // Header names match case-insensitively, and the status line's null key is
                // skipped.
                if (key != null && key.equals("Set-Cookie", ignoreCase = true))
                    for (headerValue in value)
                        for (cookie in HttpCookie.parse(headerValue))
                            cookieStore!!.add(uri, cookie)
            }
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

    }

    fun loadCookies(connection: HttpURLConnection) {
        try {
            val uri = connection.url.toURI()
            connection.setRequestProperty("Cookie", TextUtils.join(";", cookieStore!![uri]))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

    }
}
