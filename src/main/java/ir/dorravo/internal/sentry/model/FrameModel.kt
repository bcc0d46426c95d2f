/*
 * Holds a file name, module, function, line number and in-app flag, each falling back to its
 * default when its JSON key is absent.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FrameModel(
    @Json(name = "filename") val filename: String? = null,
    @Json(name = "module") val module: String? = null,
    @Json(name = "in_app") val inApp: Boolean = false,
    @Json(name = "function") val function: String? = null,
    @Json(name = "lineno") val lineNumber: Int = 0
)
