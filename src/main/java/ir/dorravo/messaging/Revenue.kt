/*
 * Defines the revenue event record that is written to and read from JSON. It fills in the
 * BaseEvent members, sets type to EventType.REVENUE by default, and stores the time property under
 * the JSON key timestamp.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventType
import ir.dorravo.event.SendPriority

/**
 * Moshi's code generation pairs this class with RevenueJsonAdapter. orderId is the only property
 * that may be null.
 */
@JsonClass(generateAdapter = true)
internal data class Revenue(
    @Json(name = "type") override val type: EventType = EventType.REVENUE,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "sendPriority") override val sendPriority: SendPriority,
    @Json(name = "name") val name: String,
    @Json(name = "revenue") val revenue: Double,
    @Json(name = "orderId") val orderId: String?,
    @Json(name = "currency") val currency: RevenueCurrency,
    @Json(name = "connectionType") override val connectionType: String
) : BaseEvent()
