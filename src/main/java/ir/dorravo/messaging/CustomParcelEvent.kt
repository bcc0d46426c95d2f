/*
 * Describes a custom event's JSON form: type defaults to CUSTOM and every other field is required,
 * with time read and written under the "timestamp" key.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.ParcelEvent

/**
 * generateAdapter asks Moshi to supply a dedicated adapter.
 */
@JsonClass(generateAdapter = true)
data class CustomParcelEvent(
        @Json(name = "type") override val type: EventType = EventType.CUSTOM,
        @Json(name = "id") override val id: String,
        @Json(name = "sessionId") val sessionId: String,
        @Json(name = "sessionNum") val sessionNum: Int,
        @Json(name = "timestamp") override val time: Time,
        @Json(name = "name") val name: String,
        @Json(name = "attributes") val attributes: Map<String, String?>,
        @Json(name = "metrics") val metrics: Map<String, Double>,
        @Json(name = "connectionType") val connectionType: String
) : ParcelEvent()
