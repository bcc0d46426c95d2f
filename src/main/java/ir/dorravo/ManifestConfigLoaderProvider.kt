/*
 * Builds one ManifestConfigLoader on first use from the component registry and two other
 * providers, then returns that cached instance on later calls.
 */
package ir.dorravo

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider

internal object ManifestConfigLoaderProvider : Provider<ManifestConfigLoader> {
    private var cachedManifestConfigLoader: ManifestConfigLoader? = null
    override fun get(): ManifestConfigLoader {
        // The first call reads ComponentRegistry, so the registry must already hold the internal
        // component by then.
        return cachedManifestConfigLoader ?: ManifestConfigLoader(
            manifestReader = ComponentRegistry.metrixInternalComponent.manifestReader(),
            userConfiguration = UserConfigurationProvider.get(),
            authentication = AuthenticationHolderProvider.get()
        ).also { cachedManifestConfigLoader = it }
    }
}
