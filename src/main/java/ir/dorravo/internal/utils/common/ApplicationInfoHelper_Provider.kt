/*
 * Builds one ApplicationInfoHelper from ContextProvider's context on the first get and returns
 * that same instance every time.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.di.Provider

@Suppress("ClassName")
object ApplicationInfoHelper_Provider : Provider<ApplicationInfoHelper> {
    private val instance by lazy { ApplicationInfoHelper(ContextProvider.get()) }

    override fun get(): ApplicationInfoHelper = instance
}
