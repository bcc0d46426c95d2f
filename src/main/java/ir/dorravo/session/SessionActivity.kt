package ir.dorravo.session

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * One Activity of the session flow: when it started, when it was last resumed, and how long it has
 * been shown in all (milliseconds).
 */
@JsonClass(generateAdapter = true)
internal data class SessionActivity(
    @Json(name = "name") val name: String,
    @Json(name = "startTime") val startTime: Time,
    @Json(name = "resumeTime") var resumeTime: Time,
    @Json(name = "duration") var duration: Long
)
