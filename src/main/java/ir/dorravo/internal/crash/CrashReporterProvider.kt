/*
 * Holds the single CrashReporter, built on the first get() by pulling the context, network
 * courier, app and device helpers, advertising info, metrics collector and server config from
 * their own providers. Later calls return the cached reporter, so its dependencies are fixed at
 * first use.
 */
package ir.dorravo.internal.crash

import ir.dorravo.internal.ServerConfigProvider
import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.network.NetworkCourierProvider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object CrashReporterProvider : Provider<CrashReporter> {
    private lateinit var instance: CrashReporter

    override fun get(): CrashReporter {
        if (!this::instance.isInitialized) {
            instance = CrashReporter(
                    ContextProvider.get(),
                    NetworkCourierProvider.get(),
                    ApplicationInfoHelper_Provider.get(),
                    DeviceInfoHelper_Provider.get(),
                    AdvertisingInfoProvider_Provider.get(),
                    DeviceMetricsCollectorProvider.get(),
                    ServerConfigProvider.get(),
            )
        }
        return instance
    }
}
