/*
 * Hands out the MetrixStorage of the referrer component; each get() asks ComponentRegistry again,
 * so nothing is cached here.
 */
package ir.dorravo

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.di.Provider

/**
 * Gives the local storage that the module's classes keep their values in.
 */
internal object LocalStorageProvider : Provider<MetrixStorage> {
    override fun get(): MetrixStorage = ComponentRegistry.referrerComponent.metrixStorage()
}
