package ir.dorravo.internal

import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

/**
 * The SDK settings the server sends; a field the server leaves out keeps its default.
 */
@JsonClass(generateAdapter = true)
class ServerConfigModel(
    val maxPendingSessionStart: Int = 10,
    val maxPendingSessionStop: Int = 10,
    val maxPendingCustom: Int = 100,
    val maxPendingRevenue: Int = 100,
    val maxPendingMetrixMessage: Int = 10,
    val sdkEnabled: Boolean = true,
    val configUpdateInterval: Time = Time(30, TimeUnit.MINUTES),
    val maxEventAttributesCount: Int = 50,
    val maxEventAttributesLength: Int = 512,
    val sessionEndThreshold: Time = Time(30, TimeUnit.SECONDS),
    val sentryDSN: String = "https://metrix@analytics.invalid/1",
    val eventsPostThrottleTime: Time = Time(30, TimeUnit.SECONDS),
    val eventsPostTriggerCount: Int = 100
)
