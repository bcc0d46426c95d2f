/*
 * A leaner session-start event built on ParcelEvent that mirrors SessionStartEvent, including the
 * SESSION_START default type. It has no sendPriority, and connectionType is its own property
 * rather than an override.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.ParcelEvent

@JsonClass(generateAdapter = true)
data class SessionStartParcelEvent(
    @Json(name = "type")
    override val type: EventType = EventType.SESSION_START,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "connectionType")
    val connectionType: String,
) : ParcelEvent()
