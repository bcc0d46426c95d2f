package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.MetrixMessage
import ir.dorravo.event.ParcelEvent

/**
 * ParcelEvent carrying a Metrix message with its data and connection type.
 */
@JsonClass(generateAdapter = true)
internal data class SystemParcelEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,

    @Json(name = "id")
    override val id: String,

    @Json(name = "timestamp")
    override val time: Time,

    @Json(name = "name")
    val messageName: MetrixMessage,

    @Json(name = "data")
    val data: Map<String, String>,

    @Json(name = "connectionType")
    val connectionType: String,
) : ParcelEvent()
