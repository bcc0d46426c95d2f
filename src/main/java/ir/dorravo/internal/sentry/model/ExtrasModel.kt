/*
 * Holds two optional extras, an events count and a Proguard flag, whose JSON keys contain spaces.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ExtrasModel(
        @Json(name = "events count")
        var eventsCount: Int? = null,

        @Json(name = "uses Proguard")
        var usesProguard: Boolean? = null
)
