/*
 * Declares the accessors through which the internal module exposes its shared objects: context,
 * app and device helpers, manifest reader, advertising info, Moshi wrapper, lifecycle, network
 * courier, crash reporter, storage and server config. MetrixInternalComponentImpl answers each one
 * by delegating to a singleton provider, so callers get the same instance every time.
 */
package ir.dorravo.internal.di

import android.content.Context
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.crash.CrashReporter
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.network.NetworkCourier
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.ManifestReader

@Suppress("FunctionName")
internal interface MetrixInternalComponent : MetrixModuleComponent {
    fun context(): Context
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun manifestReader(): ManifestReader
    fun deviceInfoHelper(): DeviceInfoHelper
    fun advertisingInfoProvider(): AdvertisingInfoProvider
    fun metrixMoshi(): MetrixMoshi
    fun globalLifecycle(): MetrixGlobalLifecycle
    fun networkCourier(): NetworkCourier

    fun crashReporter(): CrashReporter
    fun metrixStorage(): MetrixStorage
    fun serverConfig(): ServerConfig

}
