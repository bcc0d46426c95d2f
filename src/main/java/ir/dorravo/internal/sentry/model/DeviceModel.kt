/*
 * Holds device details as a Moshi-serialisable data class whose properties map to JSON keys,
 * mostly snake_case but with "family" for modelFamily and a capitalised "Architecture". Every
 * property is mutable and defaults to null, except simulator, which is non-null and defaults to
 * false.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DeviceModelJsonAdapter looks this constructor up by its parameter types in declaration order, so
 * reordering or retyping these properties must be matched there.
 */
@JsonClass(generateAdapter = true)
internal data class DeviceModel(

        @Json(name = "model")
        var model: String? = null,

        @Json(name = "family")
        var modelFamily: String? = null,

        @Json(name = "Architecture")
        var architecture: String? = null,

        @Json(name = "manufacturer")
        var manufacturer: String? = null,

        @Json(name = "orientation")
        var orientation: String? = null,

        @Json(name = "brand")
        var brand: String? = null,

        @Json(name = "memory_size")
        var memorySize: Long? = null,

        @Json(name = "free_memory")
        var freeMemory: Long? = null,

        @Json(name = "low_memory")
        var lowMemory: Boolean? = null,

        @Json(name = "simulator")
        var simulator: Boolean = false,

        @Json(name = "screen_density")
        var screenDensity: Int? = null,

        @Json(name = "screen_dpi")
        var screenDpi: String? = null,

        @Json(name = "screen_resolution")
        var screenResolution: String? = null
)
