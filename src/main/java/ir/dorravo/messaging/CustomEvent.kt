/*
 * Moshi-serialized record of a named custom event, carrying its session id and number, send
 * priority, connection type, string attributes and numeric metrics.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventType
import ir.dorravo.event.SendPriority

/**
 * Moshi generates the adapter. The type field defaults to CUSTOM, time is written under the key
 * timestamp, and attribute values may be null while metric values may not.
 */
@JsonClass(generateAdapter = true)
internal data class CustomEvent(
    @Json(name = "type") override val type: EventType = EventType.CUSTOM,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "sendPriority") override val sendPriority: SendPriority,
    @Json(name = "name") val name: String,
    @Json(name = "attributes") val attributes: Map<String, String?>,
    @Json(name = "metrics") val metrics: Map<String, Double>,
    @Json(name = "connectionType") override val connectionType: String,
) : BaseEvent()
