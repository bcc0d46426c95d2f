package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What the server attributed this install to. All fields are null until attribution has come.
 */
@JsonClass(generateAdapter = true)
data class AttributionData(
    @Json(name = "attributionStatus") val attributionStatus: String? = null,
    @Json(name = "trackerToken") val trackerToken: String? = null,
    @Json(name = "acquisitionSource") val acquisitionSource: String? = null,
    @Json(name = "deeplink") val deeplink: String? = null
)
