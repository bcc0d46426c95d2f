/*
 * Classifies the active network by its transport for the events, asking ConnectivityManager anew
 * on every call.
 */
package ir.dorravo.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ir.dorravo.internal.utils.common.DeviceInfoHelper

/**
 * The connection type that each event carries: wifi, cellular, other or none.
 */
internal class NetworkState(private val context: Context, private val deviceInfoHelper: DeviceInfoHelper) {
    class NetworkInfo(val connectionType: String)

    fun getNetworkInfo(): NetworkInfo {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        return NetworkInfo(
            when {
                // A missing connectivity service, no active network, or no capabilities all yield
                // none.
                capabilities == null -> "none"
                // Wifi is checked first, so a network with both wifi and cellular transports
                // reports wifi.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
        )
    }
}

internal object NetworkStateHolder {
    /**
     * Null until assigned.
     */
    var instance: NetworkState? = null
}
