/*
 * Carries one revenue event for Moshi serialization, with an adapter mapping each property to the
 * JSON key named in its @Json annotation.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.ParcelEvent

/**
 * type defaults to EventType.REVENUE, orderId may be null, and time is stored under the JSON key
 * "timestamp" rather than "time".
 */
@JsonClass(generateAdapter = true)
internal data class ParcelRevenue(
    @Json(name = "type") override val type: EventType = EventType.REVENUE,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,

    @Json(name = "name") val name: String,
    @Json(name = "revenue") val revenue: Double,
    @Json(name = "orderId") val orderId: String?,
    @Json(name = "currency") val currency: RevenueCurrency,
    @Json(name = "connectionType") val connectionType: String,
) : ParcelEvent()
