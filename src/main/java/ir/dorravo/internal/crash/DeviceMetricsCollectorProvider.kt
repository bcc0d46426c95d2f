/*
 * Creates one DeviceMetricsCollector on the first get() from the context and DeviceInfoHelper
 * providers, then returns that same collector on every later call.
 */
package ir.dorravo.internal.crash

import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object DeviceMetricsCollectorProvider : Provider<DeviceMetricsCollector> {
    private lateinit var instance: DeviceMetricsCollector

    override fun get(): DeviceMetricsCollector {
        if (!this::instance.isInitialized) {
            instance = DeviceMetricsCollector(
                    ContextProvider.get(),
                    DeviceInfoHelper_Provider.get()
            )
        }
        return instance
    }

}
