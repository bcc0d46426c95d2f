/*
 * Gives typed access to the manifest meta-data and fetches the bundle from the package manager on
 * every call. If the package is not found, every read returns null or the default.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the application's meta-data from the manifest.
 */
class ManifestReader(private val context: Context) {
    private fun metaData(): Bundle? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    // A numeric value is kept by aapt as a number, so it is read as an object and turned to text.
    @Suppress("DEPRECATION")
    fun readString(key: String): String? = metaData()?.get(key)?.toString()

    /**
     * Blank or whitespace-only values count as absent and come back as null.
     */
    fun readNonEmptyString(key: String): String? = readString(key)?.takeIf { it.isNotBlank() }

    /**
     * Bundle.getBoolean also returns the default when the key holds another type, such as a
     * string.
     */
    fun readBoolean(key: String, default: Boolean): Boolean = metaData()?.getBoolean(key, default) ?: default
}
