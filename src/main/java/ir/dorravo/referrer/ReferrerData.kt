/*
 * Holds one referrer record. Moshi maps the JSON key in each @Json annotation, such as "ibt", onto
 * its property, and any key that is missing falls back to that property's default.
 */
package ir.dorravo.referrer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class ReferrerData(
    @Json(name = "availability") val availability: Boolean = false,
    @Json(name = "store") val store: String? = null,
    @Json(name = "ibt") val installBeginTime: Time? = null,
    @Json(name = "referralTime") val referralTime: Time? = null,
    @Json(name = "referrer") val referrer: String? = null
)
