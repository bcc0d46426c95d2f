package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * User body to be sent to Sentry
 */
@JsonClass(generateAdapter = true)
internal data class UserModel(
    // User ID (not advertisement ID or android ID)
    @Json(name = "id")
    val id: String? = null,
    // Advertisement ID
    @Json(name = "AdvertisementId")
    val adId: String? = null,
    @Json(name = "AndroidId")
    val androidId: String? = null
)
