/*
 * Defines the session-stop event as a ParcelEvent data class whose JSON form uses the key names in
 * @Json; type defaults to SESSION_STOP and flow is optional and nullable.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.event.EventType
import ir.dorravo.event.ParcelEvent
import ir.dorravo.internal.utils.common.Time

/**
 * generateAdapter asks Moshi's code generator to build a reflection-free adapter for this class.
 */
@JsonClass(generateAdapter = true)
data class SessionStopParcelEvent(
    @Json(name = "type")
    override val type: EventType = EventType.SESSION_STOP,

    @Json(name = "id")
    override val id: String,

    @Json(name = "sessionId")
    val sessionId: String,

    @Json(name = "sessionNum")
    val sessionNum: Int,

    @Json(name = "timestamp")
    override val time: Time,

    @Json(name = "flow")
    val screenFlow: List<String>? = null,

    @Json(name = "duration")
    val duration: Long,

    @Json(name = "connectionType")
    val connectionType: String
) : ParcelEvent()
