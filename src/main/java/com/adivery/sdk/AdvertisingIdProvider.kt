/*
 * Reads the device advertising identifier and limit-ad-tracking flag by binding to the Google Play
 * services identifier service and calling it over raw Binder transactions. initialize binds with
 * an explicit intent, then blocks until the connection hands over the service binder. It wraps
 * that binder in a proxy, stores the results and unbinds. The companion singleton keeps the
 * values, and id returns advertisingId, which stays null until a lookup succeeds. Because
 * takeBinder blocks, initialize must not run on the main thread, where onServiceConnected is
 * delivered.
 */
package com.adivery.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

class AdvertisingIdProvider {
    interface AdvertisingIdService : IInterface {
        fun getId(): String?
        fun isLimitAdTrackingEnabled(enabled: Boolean): Boolean

        abstract class AdvertisingIdServiceStub : Binder(), AdvertisingIdService {
            companion object AdvertisingIdServiceStubCompanion {
                /**
                 * Uses the in-process implementation when the binder is local, otherwise a proxy
                 * that marshals calls across processes; a null binder gives null.
                 */
                fun asInterface(binder: IBinder?): AdvertisingIdService? {
                    if (binder == null) return null

                    val iInterface =
                        binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    return if (iInterface is AdvertisingIdService) {
                        iInterface
                    } else AdvertisingIdServiceProxy(binder)
                }
            }

            class AdvertisingIdServiceProxy(private val binder: IBinder) : AdvertisingIdService {

                override fun asBinder(): IBinder {
                    return binder
                }

                /**
                 * Writes the interface token, then reads any remote exception before the string
                 * result; both Parcels are recycled even when transact or readException throws.
                 */
                override fun getId(): String? {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    return try {
                        _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                        binder.transact(1, _data, _reply, 0)
                        _reply.readException()
                        _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }

                /**
                 * The flag travels as an int, 1 or 0, and the reply int comes back as a Boolean,
                 * any nonzero value meaning true.
                 */
                override fun isLimitAdTrackingEnabled(enabled: Boolean): Boolean {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    return try {
                        _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                        _data.writeInt(if (enabled) 1 else 0)
                        binder.transact(2, _data, _reply, 0)
                        _reply.readException()
                        _reply.readInt() != 0
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }
            }
        }
    }

    private inner class AdvertisingIdConnection : ServiceConnection {
        /**
         * Passes the binder from the connection callback to the thread waiting in takeBinder.
         */
        private val binderQueue: BlockingQueue<IBinder> = LinkedBlockingQueue()
        /**
         * Blocks until onServiceConnected has queued a binder; a second call on the same
         * connection throws IllegalStateException.
         */
        fun takeBinder(): IBinder {
            return if (!taken) {
                taken = true
                binderQueue.take()
            } else {
                throw IllegalStateException("Check failed.")
            }
        }

        private var taken = false
        /**
         * put on an unbounded LinkedBlockingQueue does not wait; an interrupt is only logged, and
         * the waiting caller then stays blocked.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                binderQueue.put(service)
            } catch (e: InterruptedException) {
                AdLogger.logInfo("Couldn't put service to binder que")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Stays null until a lookup succeeds, and keeps its old value when binding or the remote call
     * fails.
     */
    var advertisingId: String? = null
        private set
    private var limitAdTracking: Boolean = false

    private fun loadAdvertisingInfo(context: Context) {
        val connection = AdvertisingIdConnection()
        // The explicit package makes the bind resolve only to Google Play services.
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        AdLogger.logDebug("Getting GID")
        // A bind that throws, for example a SecurityException, is treated as not bound, so no
        // unbind is attempted.
        val bound: Boolean = try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            AdLogger.logInfo("Couldn't bind to advertising identifier service intent", e)
            false
        }
        if (bound) {
            try {
                // takeBinder waits here for the connection callback.
                val adInterface =
                    AdvertisingIdService.AdvertisingIdServiceStub.asInterface(connection.takeBinder())!!
                this.advertisingId = adInterface.getId()
                this.limitAdTracking = adInterface.isLimitAdTrackingEnabled(true)
            } catch (e: Exception) {
                AdLogger.logInfo("Couldn't get advertising info", e)
            } finally {
                // Unbinding in finally releases the connection whether or not the remote calls
                // succeeded.
                context.unbindService(connection)
            }
        }
    }

    companion object AdvertisingIdProviderCompanion {
        private var instance: AdvertisingIdProvider? = null

        val id: String?
            get() = getInstance()?.advertisingId

        /**
         * Creates the single instance lazily under the companion's lock; the returned value is
         * non-null despite the nullable type.
         */
        fun getInstance(): AdvertisingIdProvider? {
            synchronized(this) {
                if (instance == null) instance = AdvertisingIdProvider()
                return instance
            }
        }

        /**
         * Each call repeats the blocking lookup on the calling thread.
         */
        fun initialize(context: Context) {
            getInstance()!!.loadAdvertisingInfo(context)
        }
    }
}
