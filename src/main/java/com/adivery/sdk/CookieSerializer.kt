/*
 * Converts an HttpCookie to a JSON string and back, using the same eleven keys in both directions.
 * Both methods log a JSONException and return null instead of throwing, so callers must handle a
 * null result.
 */
package com.adivery.sdk

import java.net.HttpCookie
import org.json.JSONException
import org.json.JSONObject

internal object CookieSerializer {
    fun serialize(cookie: HttpCookie): String? {
        try {
            return JSONObject().apply {
                put("name", cookie.name)
                put("value", cookie.value)
                // In org.json, put with a null value leaves the key out, so unset fields such as
                // comment or domain are absent from the output; the has checks in deserialize
                // cover those gaps.
                put("comment", cookie.comment)
                put("comment_url", cookie.commentURL)
                put("domain", cookie.domain)
                put("max_age", cookie.maxAge)
                put("path", cookie.path)
                put("portlist", cookie.portlist)
                put("version", cookie.version)
                put("secure", cookie.secure)
                put("discard", cookie.discard)
            }.toString()
        } catch (e: JSONException) {
            AdLogger.logDebug("Cookie serialization error", e)
        }

        // Reached only when a put above throws.
        return null
    }

    fun deserialize(cookie: String?): HttpCookie? {
        try {
            with(JSONObject(cookie)) {
                // Name and value are the only required keys: if either is missing, getString
                // throws a JSONException, the catch below handles it, and the method returns null.
                return HttpCookie(
                    getString("name"),
                    getString("value")
                ).apply {
                    if (has("comment")) {
                        comment = getString("comment")
                    }
                    if (has("comment_url")) {
                        commentURL = getString("comment_url")
                    }
                    if (has("domain")) {
                        domain = getString("domain")
                    }
                    if (has("max_age")) {
                        // max_age is read back as a long, the same type HttpCookie.maxAge was
                        // written with.
                        maxAge = getLong("max_age")
                    }
                    if (has("path")) {
                        path = getString("path")
                    }
                    if (has("portlist")) {
                        portlist = getString("portlist")
                    }
                    if (has("version")) {
                        version = getInt("version")
                    }
                    if (has("secure")) {
                        secure = getBoolean("secure")
                    }
                    if (has("discard")) {
                        discard = getBoolean("discard")
                    }
                }
            }
        } catch (e: JSONException) {
            AdLogger.logDebug("Cookie deserialization error", e)
        }

        // Reached only after a JSONException, so a malformed string yields null rather than a
        // partly filled cookie.
        return null
    }
}
