/*
 * Returns one DeviceInfoHelper, built on the first get from ContextProvider's context.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.di.Provider

@Suppress("ClassName")
object DeviceInfoHelper_Provider : Provider<DeviceInfoHelper> {
    private val instance by lazy { DeviceInfoHelper(ContextProvider.get()) }

    override fun get(): DeviceInfoHelper = instance
}
