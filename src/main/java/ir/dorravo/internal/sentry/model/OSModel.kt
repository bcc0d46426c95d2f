/*
 * Holds a name, a version string, an integer sdkVersion defaulting to 0 and a nullable rooted
 * flag, each filled from a same-named JSON key.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OSModel(
    @Json(name = "name") val name: String? = null,
    @Json(name = "version") val version: String? = null,
    @Json(name = "sdkVersion") val sdkVersion: Int = 0,
    @Json(name = "rooted") val rooted: Boolean? = null
)
