/*
 * If the name holds an array, each URL is sent in order; otherwise a non-empty string is sent
 * once. A missing name or null events sends nothing.
 */
package com.adivery.sdk

import org.json.JSONObject

/**
 * One ad's or network's "events": each name maps to a tracking URL or an array of them, which
 * forwardEvents sends through an EventSender of its own.
 */
class EventQueue(private val events: JSONObject?) {
    private val sender = EventSender()

    fun forwardEvents(name: String) {
        val urls = events?.optJSONArray(name)
        if (urls != null) {
            for (i in 0 until urls.length()) sender.send(urls.getString(i))
        } else {
            events?.optString(name)?.takeIf { it.isNotEmpty() }?.let { sender.send(it) }
        }
    }
}
