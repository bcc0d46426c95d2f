/*
 * Creates the single ServerConfig on the first get() from the lifecycle, network courier and
 * storage providers, and hands back that same object on every later call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.network.NetworkCourierProvider
import ir.dorravo.internal.utils.common.di.Provider

object ServerConfigProvider : Provider<ServerConfig> {
    private lateinit var instance: ServerConfig

    override fun get(): ServerConfig {
        if (!this::instance.isInitialized) {
            instance = ServerConfig(GlobalLifecycleProvider.get(), NetworkCourierProvider.get(), MetrixStorageProvider.get())
        }
        return instance
    }
}
