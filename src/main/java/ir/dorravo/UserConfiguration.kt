/*
 * Holds the app's user settings and shares one instance through UserConfigurationHolder, which
 * UserConfigurationProvider fills on first use.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

/**
 * The app's settings from the manifest and the actions: the tracker token (SetDefaultTrackerAction
 * sets it too), the store name and the device-id switch. They go with the attribution request.
 */
internal class UserConfiguration {
    var trackerToken: String? = null
    var storeName: String? = null
    var deviceIdCollectionEnabled = true
}

internal object UserConfigurationHolder {
    var instance: UserConfiguration? = null
}

internal object UserConfigurationProvider : Provider<UserConfiguration> {
    /**
     * Creates the instance only when the holder is empty, so every later get() and any code
     * reading the holder see the same object.
     */
    override fun get(): UserConfiguration =
        UserConfigurationHolder.instance ?: UserConfiguration().also { UserConfigurationHolder.instance = it }
}
