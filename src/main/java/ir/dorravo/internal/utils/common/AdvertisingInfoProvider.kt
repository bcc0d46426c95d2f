/*
 * Fetches the advertising id once and in the background, by binding the advertising id service and
 * making a raw binder call. The getter returns whatever has arrived so far, so reads made before
 * the answer is stored return null.
 */
package ir.dorravo.internal.utils.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import ir.dorravo.internal.ioExecutor

class AdvertisingInfo(val advertisingId: String?)

/**
 * Reads the advertising id from the device's advertising id service (Google Play services).
 */
class AdvertisingInfoProvider(private val context: Context) {
    @Volatile
    private var info: AdvertisingInfo? = null
    @Volatile
    private var requested = false

    /**
     * The advertising info read so far, or null. The first read starts the fetch.
     */
    val advertisingInfo: AdvertisingInfo?
        get() {
            if (!requested) {
                // The flag is set before fetch, so later reads never bind again, whether or not
                // this fetch succeeds.
                requested = true
                fetch()
            }
            return info
        }

    private fun fetch() {
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
            .setPackage("com.google.android.gms")
        // If no service resolves, nothing is bound and info stays null for the life of this
        // object.
        if (context.packageManager.resolveService(intent, 0) == null) return
        context.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                ioExecutor {
                    info = AdvertisingInfo(readId(service))
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }, Context.BIND_AUTO_CREATE)
    }

    private fun readId(service: IBinder): String? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            // readException rethrows any exception the service wrote into the reply, so the id
            // string is read only from a reply without one.
            reply.readException()
            reply.readString()
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            data.recycle()
            reply.recycle()
        }
    }
}
