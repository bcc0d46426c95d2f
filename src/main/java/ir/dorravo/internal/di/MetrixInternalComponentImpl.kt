/*
 * Implements the internal component by forwarding every accessor to the matching provider object.
 * No instance state lives here, and each call returns that provider's cached singleton. Because
 * providers build lazily, the first accessor call may construct a whole chain of dependencies.
 * crashReporter(), for example, builds the context, courier, helpers, metrics collector and server
 * config, and the server config in turn builds the lifecycle and storage.
 */
package ir.dorravo.internal.di

import android.content.Context
import ir.dorravo.internal.GlobalLifecycleProvider
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.MetrixStorageProvider
import ir.dorravo.internal.MoshiProvider
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.ServerConfigProvider
import ir.dorravo.internal.crash.CrashReporter
import ir.dorravo.internal.crash.CrashReporterProvider
import ir.dorravo.internal.network.NetworkCourier
import ir.dorravo.internal.network.NetworkCourierProvider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.internal.utils.common.ManifestReader_Provider

@Suppress("ClassName")
internal class MetrixInternalComponentImpl : MetrixInternalComponent {
    override fun advertisingInfoProvider(): AdvertisingInfoProvider {
        return AdvertisingInfoProvider_Provider.get()
    }

    override fun applicationInfoHelper(): ApplicationInfoHelper {
        return ApplicationInfoHelper_Provider.get()
    }

    /**
     * Needs ModuleHolder to be initialized first; before that, this accessor and any accessor
     * whose provider chain reaches ContextProvider throw.
     */
    override fun context(): Context {
        return ContextProvider.get()
    }

    override fun crashReporter(): CrashReporter {
        return CrashReporterProvider.get()
    }

    override fun deviceInfoHelper(): DeviceInfoHelper {
        return DeviceInfoHelper_Provider.get()
    }

    override fun globalLifecycle(): MetrixGlobalLifecycle {
        return GlobalLifecycleProvider.get()
    }

    override fun manifestReader(): ManifestReader {
        return ManifestReader_Provider.get()
    }

    override fun metrixMoshi(): MetrixMoshi {
        return MoshiProvider.get()
    }

    override fun metrixStorage(): MetrixStorage {
        return MetrixStorageProvider.get()
    }

    override fun networkCourier(): NetworkCourier {
        return NetworkCourierProvider.get()
    }

    /**
     * Building ServerConfig also builds MetrixStorage, so metrixStorage() and the server config
     * share one storage instance.
     */
    override fun serverConfig(): ServerConfig {
        return ServerConfigProvider.get()
    }

    companion object
}
