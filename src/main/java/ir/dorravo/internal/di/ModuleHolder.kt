/*
 * Stores the module passed to initialize(); a later call replaces it.
 */
package ir.dorravo.internal.di

internal object ModuleHolder {
    lateinit var instance: MetrixInternalModule

    fun initialize(metrixInternalModule: MetrixInternalModule) {
        instance = metrixInternalModule
    }
}
