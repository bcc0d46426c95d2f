/*
 * Hands out a single NetworkCourier. It is built on the first get with MoshiProvider's instance,
 * and the same one is returned after that.
 */
package ir.dorravo.internal.network

import ir.dorravo.internal.MoshiProvider
import ir.dorravo.internal.utils.common.di.Provider

object NetworkCourierProvider : Provider<NetworkCourier> {
    private lateinit var instance: NetworkCourier

    /**
     * Creates the courier on the first call, with the server address set at that time.
     */
    override fun get(): NetworkCourier {
        if (!this::instance.isInitialized)
            instance = NetworkCourier(MoshiProvider.get())
        return instance
    }
}
