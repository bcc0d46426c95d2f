/*
 * Declares the system message event that a Moshi-generated adapter maps to JSON. type defaults to
 * METRIX_MESSAGE when omitted, and messageName and data are stored under the keys name and data.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventType
import ir.dorravo.event.MetrixMessage
import ir.dorravo.event.SendPriority
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
internal data class SystemEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,
    @Json(name = "name")
    val messageName: MetrixMessage,
    @Json(name = "data")
    val data: Map<String, String>,
    @Json(name = "connectionType")
    override val connectionType: String
) : BaseEvent()
