/*
 * Turns public tracking calls into events: custom events carry the current session id and number,
 * and system messages carry no session fields. Each gets a fresh id, the current time, WHENEVER
 * priority and the connection type read at that moment. It then goes straight to
 * EventProcessor.processEvent.
 */
package ir.dorravo.event

import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.state.NetworkState

/**
 * Builds the app's events with the current session and connection and hands them to the event
 * processor.
 */
internal class EventCourier(
    val eventProcessor: EventProcessor,
    val sessionIdProvider: SessionIdProvider,
    val networkInfoHelper: NetworkState
) {
    /**
     * Metrics are always empty here; only the name and attributes come from the caller.
     */
    fun trackEvent(name: String, attributes: Map<String, String>) {
        eventProcessor.processEvent(
            CustomEvent(
                id = IdGenerator.generateId(),
                sessionId = sessionIdProvider.sessionId,
                sessionNum = sessionIdProvider.sessionNumber,
                time = now(),
                sendPriority = SendPriority.WHENEVER,
                name = name,
                attributes = attributes,
                metrics = emptyMap(),
                connectionType = networkInfoHelper.getNetworkInfo().connectionType
            )
        )
    }

    fun addUserAttributes(attributes: Map<String, String>) =
        sendMessage(MetrixMessage.USER_ATTRIBUTES, attributes)

    /**
     * The token travels as data under the single key "token".
     */
    fun setPushToken(token: String) = sendMessage(MetrixMessage.PUSH_TOKEN, mapOf("token" to token))

    /**
     * Both system messages share this path and differ only in message name and data.
     */
    private fun sendMessage(message: MetrixMessage, data: Map<String, String>) {
        eventProcessor.processEvent(
            SystemEvent(
                id = IdGenerator.generateId(),
                time = now(),
                sendPriority = SendPriority.WHENEVER,
                messageName = message,
                data = data,
                connectionType = networkInfoHelper.getNetworkInfo().connectionType
            )
        )
    }
}
