package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data object for holding metadata associated with android application to be supplied to Sentry.
 *
 * @property appName             Name of the application
 * @property appVersion          Version of the application
 * @property appVersionCode      Version code of the application
 * @property appId               App-id of the application
 * @property appPackageName      Full package name of this application
 * @property targetSdkVersion   [this] application sdk version.
 * @property minSdkVersion      Minimum sdk version of [this] application.
 */
@JsonClass(generateAdapter = true)
data class AppModel(
    @Json(name = "name")
    val appName: String? = null,
    @Json(name = "appVersionName")
    val appVersion: String? = null,
    @Json(name = "appVersionCode")
    val appVersionCode: Long? = null,
    @Json(name = "appId")
    val appId: String? = null,
    @Json(name = "packageName")
    val appPackageName: String? = null,
    @Json(name = "targetSdkVersion")
    val targetSdkVersion: Int? = null,
    @Json(name = "minSdkVersion")
    val minSdkVersion: Int? = null
)
