package ir.dorravo

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.di.Provider

/**
 * The local storage that the module's classes keep their values in.
 */
internal typealias LocalStorageProvider = MetrixStorage

internal object ProviderHolder : Provider<LocalStorageProvider> {
    override fun get(): LocalStorageProvider = ComponentRegistry.referrerComponent.metrixStorage()
}
