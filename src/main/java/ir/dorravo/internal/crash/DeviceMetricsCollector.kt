/*
 * Reads memory figures from the ActivityManager and the screen size from DeviceInfoHelper for
 * crash reports. The screen size is formatted as "x*y", for example "1080*1920".
 */
package ir.dorravo.internal.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import ir.dorravo.internal.utils.common.DeviceInfoHelper

internal class DeviceMetricsCollector(private val context: Context,
                                      private val deviceInfoHelper: DeviceInfoHelper) {

    private val activityManager by lazy { context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? }
    /**
     * Memory is sampled once, on first access, and then cached, so free memory and the low-memory
     * flag keep that first reading on every later call. If the sampling throws an Exception, the
     * snapshot is null and all three memory getters return null.
     */
    private val memoryInfo by lazy {
        try {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)
            MemorySnapshot(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) memoryInfo.totalMem else null,
                    memoryInfo.availMem,
                    memoryInfo.lowMemory
            )
        } catch (e: Exception) {
            null
        }
    }

    fun getTotalMemory() = memoryInfo?.totalMemory
    fun getScreenResolution(): String {
        val screenSize = deviceInfoHelper.getScreenSize()
        return "${screenSize.x}*${screenSize.y}"
    }

    fun isLowMemory() = memoryInfo?.lowMemory
    fun getFreeMemory() = memoryInfo?.freeMemory

}
