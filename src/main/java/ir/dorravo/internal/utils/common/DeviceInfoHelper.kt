/*
 * Reports device facts from Build constants and the current resources. Every value is read again
 * on each access, so orientation and screen size follow configuration changes.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import java.io.File

/**
 * Reads the device's OS, hardware and screen properties.
 */
class DeviceInfoHelper(private val context: Context) {
    val osVersion: String? get() = Build.VERSION.RELEASE
    val osVersionCode: Int get() = Build.VERSION.SDK_INT
    /**
     * The device counts as rooted when the build tags contain test-keys or an su binary exists at
     * any of the three paths. Either check alone is enough.
     */
    val isRooted: Boolean
        get() = Build.TAGS?.contains("test-keys") == true ||
                listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
    val deviceModel: String? get() = Build.MODEL
    val cpuAbiFromSupportedAbis: String? get() = Build.SUPPORTED_ABIS.firstOrNull()
    val deviceManufacturer: String? get() = Build.MANUFACTURER
    val deviceBrand: String? get() = Build.BRAND
    /**
     * Only portrait and landscape map to text, and any other configuration value yields null.
     */
    val screenOrientation: String?
        get() = when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> null
        }
    val screenDensity: Int? get() = context.resources.displayMetrics?.densityDpi

    fun getScreenSize(): Point = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
