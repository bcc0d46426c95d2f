package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data object that groups the context models supplied to Sentry.
 *
 * @property metrix              [SdkModel] containing metadata about the SDK
 * @property app                 [AppModel] containing metadata about the android application.
 * @property os                  [OSModel] metadata about the OS where this application is running.
 * @property device              [DeviceModel] data about device/phone model where this application is installed.
 * @property user                [UserModel] data about current user using the application.
 */
@JsonClass(generateAdapter = true)
internal data class ContextModel(
    @Json(name = "metrix")
    val metrix: SdkModel? = null,
    @Json(name = "app")
    val app: AppModel? = null,
    @Json(name = "os")
    val os: OSModel? = null,
    @Json(name = "device")
    val device: DeviceModel? = null,
    @Json(name = "user")
    val user: UserModel? = null
)
