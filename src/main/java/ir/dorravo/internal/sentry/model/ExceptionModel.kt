/*
 * Holds one exception's type, value, module and nested stack trace as a Moshi-serialisable data
 * class; every property is mutable and defaults to null.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ExceptionModel(

        @Json(name = "type")
        var type: String? = null,

        @Json(name = "value")
        var value: String? = null,

        @Json(name = "module")
        var module: String? = null,

        @Json(name = "stacktrace")
        var stacktrace: StackTraceModel? = null
)
