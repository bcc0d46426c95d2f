/*
 * Skips URLs that this sender has already delivered successfully. Submissions run on
 * TrackingUrlSender's dispatcher. A failure raises the shared failure count and resubmits the URL,
 * and a success resets the count to zero.
 */
package com.adivery.sdk

import java.util.HashSet

class EventSender {

    private val sentEvents = HashSet<String>()

    companion object {

        private fun submitEvent(url: String, eventSender: EventSender) {
            try {
                TrackingUrlSender.track(url)
                eventSender.sentEvents.add(url)
                AdLogger.logDebug("submit event $url successful")
                TrackingUrlSender.failureCount = 0
            } catch (error: Exception) {
                TrackingUrlSender.failureCount += 1
                // Capped at 5, however many failures occur in a row.
                TrackingUrlSender.failureCount = Math.min(5, TrackingUrlSender.failureCount)
                eventSender.retry(url)
            }
        }

    }

    internal fun send(eventUrl: String) {
        if (sentEvents.contains(eventUrl)) {
            AdLogger.logDebug("Event $eventUrl already sent")
            return
        }

        AdFuture.runAsync({ submitEvent(eventUrl, this) }, TrackingUrlSender.dispatcher)
    }

    fun retry(url: String) {
        send(url)
    }
}
