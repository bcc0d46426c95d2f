/*
 * Wraps an optional list of stack frames, read and written under the key "frames".
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StackTraceModel(
    @Json(name = "frames")
    val frames: List<FrameModel>? = null
)
