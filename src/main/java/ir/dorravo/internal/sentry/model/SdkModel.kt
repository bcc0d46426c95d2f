/*
 * Holds a version name, version code and engine name for JSON; engineName maps to the key
 * "engine", and each field has a default.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SdkModel(
    @Json(name = "versionName")
    val versionName: String? = null,
    @Json(name = "versionCode")
    val versionCode: Int = 0,
    @Json(name = "engine")
    val engineName: String? = null
)
