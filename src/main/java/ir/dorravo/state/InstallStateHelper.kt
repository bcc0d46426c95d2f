/*
 * Reports a fresh install by comparing the package's first-install and last-update times, which
 * are read from PackageManager on each call.
 */
package ir.dorravo.state

import android.content.Context

/**
 * Tells a fresh install, one that was never updated, from the package's install and update times.
 */
internal class InstallStateHelper(private val context: Context) {
    fun isFreshInstall(): Boolean =
        context.packageManager.getPackageInfo(context.packageName, 0).let { it.firstInstallTime == it.lastUpdateTime }
}

internal object InstallStateHelperHolder {
    /**
     * Null until assigned.
     */
    var instance: InstallStateHelper? = null
}
