/*
 * Answers questions about the host app from its package and application info, and reads them again
 * on every call.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageInfo

/**
 * Reads the host application's version and SDK levels; null when they can't be read.
 */
class ApplicationInfoHelper(private val context: Context) {
    /**
     * Any exception from the package manager becomes null, so the version getters return null
     * instead of throwing.
     */
    private fun packageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    fun getApplicationVersion(): String? = packageInfo()?.versionName

    fun getApplicationVersionCode(): Long? = packageInfo()?.longVersionCode

    fun getApplicationTargetSDKVersion(): Int? = context.applicationInfo?.targetSdkVersion

    fun getApplicationMinSDKVersion(): Int? = context.applicationInfo?.minSdkVersion
}
