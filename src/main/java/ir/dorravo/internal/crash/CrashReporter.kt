/*
 * Turns a Throwable into a crash-report model and sends it through the network courier to the DSN
 * held in the server config. report() gathers app, OS, device, memory and advertising-ID details
 * from the injected helpers, and buildExceptionModels() flattens the throwable and its causes into
 * per-exception stack traces. The device metrics collector supplies the memory and screen figures,
 * and ReleaseStage supplies the environment tag text.
 */
package ir.dorravo.internal.crash

import android.content.Context
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.network.NetworkCourier
import ir.dorravo.internal.sentry.model.AppModel
import ir.dorravo.internal.sentry.model.ContextModel
import ir.dorravo.internal.sentry.model.DeviceModel
import ir.dorravo.internal.sentry.model.ExceptionModel
import ir.dorravo.internal.sentry.model.FrameModel
import ir.dorravo.internal.sentry.model.ModulesModel
import ir.dorravo.internal.sentry.model.OSModel
import ir.dorravo.internal.sentry.model.SdkModel
import ir.dorravo.internal.sentry.model.SentryCrashModel
import ir.dorravo.internal.sentry.model.StackTraceModel
import ir.dorravo.internal.sentry.model.TagsModel
import ir.dorravo.internal.sentry.model.UserModel
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.DeviceInfoHelper
import ir.dorravo.internal.utils.common.justCall
import java.util.Locale

internal class CrashReporter(
    private val context: Context,
    private val networkCourier: NetworkCourier,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val deviceInfoHelper: DeviceInfoHelper,
    private val advertisingInfoProvider: AdvertisingInfoProvider,
    private val reportDataProvider: DeviceMetricsCollector,
    private val config: ServerConfig
) {

    /**
     * Builds the whole report model eagerly and passes it, with the DSN read from config.config at
     * call time, to sendCrashReport, so each call hands the courier exactly one model.
     */
    fun report(e: Throwable, msg: String? = null, connectivityType: Int = -1) {
        networkCourier.sendCrashReport(config.config.sentryDSN, try {
            // The message falls back to the cause's message and then to an empty string: an
            // exception with no message whose cause says "timeout" is reported as "timeout", and
            // with no cause it is reported as "".
            SentryCrashModel(
                message = e.message
                    ?: e.cause?.message.orEmpty(),
                release = "1.5.1",
                modules = ModulesModel("1.5.1"),
                contexts = ContextModel(
                    SdkModel(
                        "1.5.1",
                        100500199
                    ),
                    AppModel(
                        appName = context.applicationContext.applicationInfo.name,
                        appVersion = applicationInfoHelper.getApplicationVersion(),
                        appVersionCode = applicationInfoHelper.getApplicationVersionCode(),
                        appPackageName = context.applicationContext.packageName,
                        targetSdkVersion = applicationInfoHelper.getApplicationTargetSDKVersion(),
                        minSdkVersion = applicationInfoHelper.getApplicationMinSDKVersion()
                    ),
                    OSModel(
                        name = "Android",
                        version = deviceInfoHelper.osVersion,
                        sdkVersion = deviceInfoHelper.osVersionCode,
                        rooted = deviceInfoHelper.isRooted
                    ),
                    DeviceModel(
                        model = deviceInfoHelper.deviceModel,
                        architecture = deviceInfoHelper.cpuAbiFromSupportedAbis,
                        manufacturer = deviceInfoHelper.deviceManufacturer,
                        orientation = deviceInfoHelper.screenOrientation,
                        brand = deviceInfoHelper.deviceBrand,
                        memorySize = reportDataProvider.getTotalMemory(),
                        freeMemory = reportDataProvider.getFreeMemory(),
                        lowMemory = reportDataProvider.isLowMemory(),
                        screenDensity = deviceInfoHelper.screenDensity,
                        screenResolution = reportDataProvider.getScreenResolution()
                    ),
                    UserModel(advertisingInfoProvider.advertisingInfo?.advertisingId)
                ),
                tags = TagsModel(
                    brand = deviceInfoHelper.deviceBrand,
                    packageName = context.applicationContext.packageName,
                    targetSDKVersion = applicationInfoHelper.getApplicationTargetSDKVersion(),
                    minSDKVersion = applicationInfoHelper.getApplicationMinSDKVersion(),
                    environment = ReleaseStage.STABLE.toString(),
                    level = "error",
                    os = deviceInfoHelper.osVersion,
                    rooted = deviceInfoHelper.isRooted
                ),
                exception = buildExceptionModels(e)
            )
        } catch (e: java.lang.Exception) {
            // If any helper call or model construction throws an Exception, a default
            // SentryCrashModel is passed to the courier instead, so a failure while describing a
            // crash does not stop the send call. A Throwable that is not an Exception still
            // propagates out of report().
            SentryCrashModel()
        }).justCall()
    }

    /**
     * Returns one ExceptionModel per throwable, outermost first. For example, an IOException
     * caused by a SocketException yields the IOException model followed by the SocketException
     * model.
     */
    private fun buildExceptionModels(e: Throwable): List<ExceptionModel> {
        val exceptionHierarchy = mutableListOf<Throwable>()
        exceptionHierarchy.add(e)

        // Follow the cause chain, keeping at most five throwables in total
        var cause = e.cause
        // The size check also ends the loop when a cause chain leads back to an earlier throwable.
        // Such a chain would otherwise never reach null, so here it simply stops after five
        // entries.
        while (cause != null && exceptionHierarchy.size < 5) {
            exceptionHierarchy.add(cause)
            cause = cause.cause
        }

        return exceptionHierarchy.map {
            // type comes from canonicalName, which is null for anonymous and local exception
            // classes. value is the raw message and may also be null. Frames keep the throwable's
            // own stack order.
            ExceptionModel(
                type = it.javaClass.canonicalName,
                value = it.message,
                stacktrace = StackTraceModel(
                    it.stackTrace
                        .map { frame ->
                            FrameModel(
                                module = frame.className,
                                filename = frame.fileName,
                                function = frame.methodName,
                                lineNumber = frame.lineNumber
                            )
                        }
                )
            )
        }
    }

    /**
     * Stage names available for the environment tag; report() always sends STABLE.
     */
    enum class ReleaseStage {
        DEVELOPMENT, ALPHA, BETA, STABLE;

        override fun toString(): String {
            // Lowercases the constant name with the default locale, so STABLE becomes "stable" in
            // the tags.
            return name.lowercase(Locale.getDefault())
        }
    }
}
