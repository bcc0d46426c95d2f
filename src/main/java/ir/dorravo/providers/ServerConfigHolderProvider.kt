/*
 * Supplies one ServerConfigHolder wrapping the internal component's server config. Because
 * instance is a public lateinit var, a holder assigned before the first get is used as is.
 */
package ir.dorravo.providers

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider

internal object ServerConfigHolderProvider : Provider<ServerConfigHolder>{
    lateinit var instance: ServerConfigHolder

    override fun get(): ServerConfigHolder {
        // Config is read from the component once; later calls return the cached holder.
        if (!::instance.isInitialized) {
            val config = ComponentRegistry.metrixInternalComponent.serverConfig()
            instance = ServerConfigHolder(config)
        }
        return instance
    }

}
