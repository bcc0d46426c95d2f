/*
 * Builds one ManifestReader from ContextProvider's context on the first get and reuses it for
 * every later get.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.di.Provider

@Suppress("ClassName")
object ManifestReader_Provider : Provider<ManifestReader> {
    private val instance by lazy { ManifestReader(ContextProvider.get()) }

    override fun get(): ManifestReader = instance
}
