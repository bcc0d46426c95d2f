/*
 * Talks to the store's referrer service through raw binder transactions. The calls must come in
 * this order: bind, wait for onConnected, make calls, then unbind. Before the connection, or after
 * a disconnect, every call returns null without contacting anything.
 */
package ir.dorravo.referrer.connection.communicator.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.connection.communicator.Communicator

/**
 * The communicator that binds Cafebazaar's referrer service. The service answers the
 * get call with the same bundle as the broadcast reply, and takes the install time to consume.
 */
class ServiceCommunicator(private val context: Context, private val onConnected: () -> Unit) : Communicator,
    ServiceConnection {
    private var service: IBinder? = null

    /**
     * @return false when Cafebazaar has no referrer service to bind.
     */
    fun bind(): Boolean {
        val intent = Intent("com.farsitel.bazaar.referrer.BIND").setPackage("com.farsitel.bazaar")
        if (context.packageManager.resolveService(intent, 0) == null) return false
        // A false from bindService is passed on too, so true means a bind is under way.
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Call this only after a bind that returned true. unbindService throws
     * IllegalArgumentException for a connection that was never bound.
     */
    fun unbind() = context.unbindService(this)

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = binder
        onConnected()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }

    override fun getReferrerBundle(): Bundle? =
        call(IBinder.FIRST_CALL_TRANSACTION, {}) { readBundle(javaClass.classLoader) }

    override fun consumeInstallTime(installBeginTime: Time) {
        call(IBinder.FIRST_CALL_TRANSACTION + 1, { writeLong(installBeginTime.toMillis()) }) { }
    }

    private fun <T> call(code: Int, args: Parcel.() -> Unit, result: Parcel.() -> T): T? {
        // Every request starts with this app's package name, followed by whatever args writes.
        val data = Parcel.obtain().apply { writeString(context.packageName); args() }
        val reply = Parcel.obtain()
        return try {
            // transact with no flags blocks until the reply arrives. A false return or a
            // RemoteException yields null, and any other exception propagates.
            if (service?.transact(code, data, reply, 0) == true) reply.result() else null
        } catch (e: RemoteException) {
            null
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
