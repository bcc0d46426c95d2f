/*
 * Implements java.net.CookieStore over private SharedPreferences, with an in-memory map from
 * normalized URI to cookie set that mirrors storage. Each cookie is persisted under "uri|name" as
 * its CookieSerializer string, and the constructor rebuilds the map from those entries. Public
 * methods synchronize on the store, and URI lookups also purge expired cookies from both the map
 * and storage.
 */
package com.adivery.sdk

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import java.net.URISyntaxException

private val TAG = PersistentCookieStore::class.java.simpleName

private const val STORE_NAME = "AdiveryCookieStore"

internal class PersistentCookieStore(context: Context) : CookieStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
    private val cookieMap = HashMap<URI, MutableSet<HttpCookie>>()

    init {
        loadCookies()
    }

    @Synchronized
    override fun add(cookieUri: URI, cookie: HttpCookie) {
        val uri = CookieUriNormalizer.normalizeUri(cookieUri, cookie)

        val cookies = cookieMap.getOrPut(uri) { HashSet() }

        // Remove existing cookie if it exists first
        cookies.remove(cookie)
        // HttpCookie equality covers name, domain and path, and HashSet.add keeps an equal element
        // already present, so removing first lets the newer cookie replace it.
        cookies.add(cookie)
        persistCookie(uri, cookie)
    }

    private fun loadCookies() {
        cookieMap.clear()
        val allCookies = prefs.all
        for ((key, value) in allCookies) {
            // Limit 2 splits at the first '|' only; just the URI part is used, since the value
            // holds the whole cookie.
            val compositeKey = key.split("\\|".toRegex(), 2).toTypedArray()
            try {
                val uri = URI(compositeKey[0])
                val cookie = CookieSerializer.deserialize(value as String)
                // One undecodable entry wipes the whole store, map and preferences, and stops
                // loading.
                if (cookie == null) {
                    AdLogger.logInfo("Resetting cookie store")
                    removeAll()
                    return
                }
                cookieMap.getOrPut(uri) { HashSet() }.add(cookie)
            } catch (e: URISyntaxException) {
                Log.w(TAG, e)
            }
        }
    }

    private fun clearStorage() {
        prefs.edit().clear().apply()
    }

    @Synchronized
    override fun get(uri: URI): List<HttpCookie> = getCookiesForUri(uri)

    @Synchronized
    override fun getCookies(): MutableList<HttpCookie> {
        val cookies = mutableListOf<HttpCookie>()
        for (storeUri in cookieMap.keys) {
            cookies.addAll(getCookiesForUri(storeUri))
        }
        return cookies
    }

    @Synchronized
    override fun getURIs(): MutableList<URI> = ArrayList(cookieMap.keys)

    @Synchronized
    override fun remove(uri: URI, cookie: HttpCookie): Boolean {
        // Uses the key exactly as given, without normalizeUri, so it must equal the key add
        // stored.
        val existingCookies = cookieMap[uri]
        val result = existingCookies != null && existingCookies.remove(cookie)
        if (result) {
            removeCookie(uri, cookie)
        }
        return result
    }

    @Synchronized
    override fun removeAll(): Boolean {
        cookieMap.clear()
        clearStorage()
        return true
    }

    private fun getCookiesForUri(uri: URI): List<HttpCookie> {
        val result = mutableListOf<HttpCookie>()
        for (storeUri in cookieMap.keys) {
            // The stored host acts as the cookie domain; e.g. example.com matches request hosts
            // example.com and a.example.com but not badexample.com.
            if (domainMatches(storeUri.host, uri.host) &&
                pathMatches(storeUri.path, uri.path)
            ) {
                result.addAll(cookieMap[storeUri]!!)
            }
        }

        if (result.isNotEmpty()) {
            // Expired cookies are dropped from the result first, then every key's set and the
            // preferences are purged of them.
            val toBeRemoved = mutableListOf<HttpCookie>()
            val iterator = result.iterator()
            while (iterator.hasNext()) {
                val cookie = iterator.next()
                if (cookie.hasExpired()) {
                    toBeRemoved.add(cookie)
                    iterator.remove()
                }
            }
            if (toBeRemoved.isNotEmpty()) {
                // Each store key drops its own expired cookies, from the map and from storage.
                for ((storeUri, cookies) in cookieMap) {
                    removePersisted(storeUri, cookies.filter { it.hasExpired() }.onEach { cookies.remove(it) })
                }
            }
        }
        return result
    }

    private fun domainMatches(domain: String, host: String): Boolean =
        host == domain || host.endsWith(".$domain")

    /**
     * e.g. stored /a matches /a and /a/b but not /ab, while stored /a/ matches any path beginning
     * /a/; equality is tested first, so the substring in the last test is never empty.
     */
    private fun pathMatches(path: String, requestPath: String): Boolean {
        return requestPath == path ||
                (requestPath.startsWith(path) && path.endsWith('/')) ||
                requestPath.startsWith(path) && requestPath.substring(path.length)[0] == '/'
    }

    private fun removePersisted(uri: URI, toBeRemoved: List<HttpCookie>) {
        val persistedCookieEditor = prefs.edit()
        for (cookie in toBeRemoved) {
            persistedCookieEditor.remove("$uri|${cookie.name}")
        }
        persistedCookieEditor.apply()
    }

    private fun removeCookie(uri: URI, cookie: HttpCookie) {
        val persistedCookieEditor = prefs.edit()
        val compositeKey = "$uri|${cookie.name}"
        persistedCookieEditor.remove(compositeKey)
        persistedCookieEditor.apply()
    }

    private fun persistCookie(uri: URI, cookie: HttpCookie) {
        val persistedCookieEditor = prefs.edit()
        val cookieString = CookieSerializer.serialize(cookie)
        // A cookie the serializer cannot encode stays in memory only and is gone after the next
        // load.
        if (cookieString != null) {
            val compositeKey = "$uri|${cookie.name}"
            persistedCookieEditor.putString(compositeKey, cookieString)
            persistedCookieEditor.apply()
        }
    }

    companion object CookieUriNormalizer {
        fun normalizeUri(uri: URI, cookie: HttpCookie): URI {
            var cookieUri = uri
            // Strip away any leading '.' character in domain name and create URI
            if (cookie.domain != null) {
                var domain = cookie.domain
                if (domain[0] == '.') domain = domain.substring(1)
                try {
                    // Takes the scheme from the request URI, falling back to http, and the path
                    // from the cookie, falling back to /; the request's port and query do not
                    // carry over.
                    cookieUri = URI(cookieUri.scheme ?: "http", domain, cookie.path ?: "/", null)
                } catch (e: URISyntaxException) {
                    // we'll ignore the exception and use the uri as is
                    Log.w(TAG, e)
                }
            }
            return cookieUri
        }
    }
}
