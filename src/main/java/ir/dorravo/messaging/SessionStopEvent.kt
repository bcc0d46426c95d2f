package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventType
import ir.dorravo.event.SendPriority

/**
 * [SessionStopEvent] is a system event emitted when a session is stopped.
 * Each stop event contains the session duration.
 *
 * [screenFlow] is the list of screens recorded during the session, if any.
 */
@JsonClass(generateAdapter = true)
internal data class SessionStopEvent(
    @Json(name = "type")
    override val type: EventType = EventType.SESSION_STOP,

    @Json(name = "id")
    override val id: String,

    @Json(name = "sessionId")
    val sessionId: String,

    /**
     * Sequence number of the current session.
     */
    @Json(name = "sessionNum")
    val sessionNum: Int,

    @Json(name = "timestamp")
    override val time: Time,

    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,

    @Json(name = "flow")
    val screenFlow: List<String>? = null,

    @Json(name = "duration")
    val duration: Long,

    @Json(name = "connectionType")
    override val connectionType: String
) : BaseEvent()
