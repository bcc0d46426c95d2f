/*
 * Obtains install-referrer data by picking a communicator: first a bound service, otherwise
 * broadcasts. It then turns the communicator's bundle into ReferrerData. requestReferrer stores
 * the listener and calls connect, which marks the state CONNECTING and installs the communicator.
 * That communicator's onConnected callback runs deliverReferrer, which reads the bundle, notifies
 * the listener, consumes the install time, releases the communicator and returns to DISCONNECTED.
 * The listener, communicator and state fields are shared between the caller's thread and those
 * callbacks.
 */
package ir.dorravo.referrer.connection

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.BroadcastCommunicator
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.BroadcastListener
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import ir.dorravo.referrer.connection.communicator.Communicator
import ir.dorravo.referrer.connection.communicator.service.ServiceCommunicator
import java.util.concurrent.TimeUnit

/**
 * A connector between Metrix app and the referrer client (i.e. Cafebazaar).
 */
class ReferrerConnector(private val context: Context) {
    /**
     * Only the most recent listener is kept. A later request overwrites an earlier one, so a
     * single delivery notifies just the latest caller.
     */
    private var listener: ReferrerListener? = null
    private var communicator: Communicator? = null
    /**
     * Drives both isConnected and the guard against starting a second connect while one is
     * pending.
     */
    private var state = ConnectionState.DISCONNECTED

    // Connection state of the connector: CONNECTING while a communicator is being set up,
    // CONNECTED while the referrer data is delivered, DISCONNECTED otherwise.
    private enum class ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    /**
     * Tries to connect to referrer client (e.g. Cafebazaar),
     * whom at successful connection would reply with the refer data.
     * If connecting fails, it is retried once after three seconds.
     */
    fun requestReferrer(referrerListener: ReferrerListener) {

        // An outdated store app fails the request at once, without storing the listener or
        // touching the state.
        if (isOutdatedBazaarInstalled(context)) {
            referrerListener.onFailure()
            return
        }

        // The listener is replaced before the state check, so a request made while CONNECTING is
        // answered by the delivery already pending.
        listener = referrerListener
        if (isConnected()) {
            // The state is CONNECTED only inside deliverReferrer, so this branch runs only when a
            // request arrives while a delivery is in progress.
            deliverReferrer()
        } else if (state != ConnectionState.CONNECTING) {
            val successful = connect()
            if (!successful)
                // The retry calls connect again, which resets the state to CONNECTING. Only a
                // second false result reaches onFailure.
                cpuExecutor(seconds(3)) {
                    if (!connect()) {
                        listener?.onFailure()
                    }
                }
        }
    }

    // Reads the referrer data from the current communicator, notifies the listener
    // and then releases the communicator.
    private fun deliverReferrer() {
        // Setting CONNECTED first makes isConnected depend only on whether a communicator has been
        // set. If none has, the error is logged and the listener gets onFailure.
        state = ConnectionState.CONNECTED

        // a. Gets the data from the reference Communicator,
        val refer = if (!isConnected()) {
            Mlog.error("Referrer", "Cafebazaar", "Cafebazaar service was not connected on usage.")
            null
        } else {
            val bundle = communicator?.getReferrerBundle()

            // Without an "install_referrer" string the result is null and the listener gets
            // onFailure. Example: the empty Bundle stored by BroadcastCommunicator leads there.
            // Missing timestamps read as 0 through Bundle.getLong's default, giving Time(0,
            // MILLISECONDS).
            bundle?.getString("install_referrer")?.let { referrer ->
                ReferrerData(
                    true,
                    DeviceStoreSourceType.CAFEBAZAAR.name,
                    Time(bundle.getLong("install_begin_timestamp_milliseconds"), TimeUnit.MILLISECONDS),
                    Time(bundle.getLong("referrer_click_timestamp_milliseconds"), TimeUnit.MILLISECONDS),
                    referrer
                )
            }
        }

        // b. In case that we've got the data, deliver it to the listener
        // and consume the install time,
        if (refer != null) {
            listener?.onSuccess(refer)
            // The install time is consumed only after onSuccess has returned, and only when
            // ReferrerData holds a non-null installBeginTime.
            refer.installBeginTime?.let { communicator?.consumeInstallTime(it) }
        }
        // otherwise notify the listener of the failure.
        else listener?.onFailure()

        // c. regardless, deregister current Communicator and Callback instances
        communicator?.let {
            // Broadcast communicators are dropped from the shared list so later store broadcasts
            // no longer reach them. Service communicators are unbound instead.
            when (it) {
                is BroadcastListener -> {
                    ClientReceiver.getReceivers().remove(it)
                }
                is ServiceCommunicator -> {
                    it.unbind()
                }
            }
        }
        // The communicator field is not cleared. isConnected turns false through the state alone.
        state = ConnectionState.DISCONNECTED
    }

    /**
     * @return true when referrer data is available
     **/
    private fun isConnected() = state == ConnectionState.CONNECTED && communicator != null

    /**
     * Tries binding to the referrer service first and falls back to broadcasts.
     *
     * @return true once a communicator has been set up.
     */
    private fun connect(): Boolean {
        // CONNECTING is set before any communicator exists, so a concurrent requestReferrer skips
        // starting a second connection.
        state = ConnectionState.CONNECTING
        // The service path is tried first. Its onConnected callback leads straight into
        // deliverReferrer, and the communicator field is set only when bind reports success.
        val boundSuccessfully = ServiceCommunicator(context, onConnected = {
            deliverReferrer()
        }).run {
            val bound = bind()
            if (bound)
                communicator = this
            bound
        }
        return if (boundSuccessfully) {
            true
        } else {
            // Constructing the broadcast communicator already sends the fetch broadcast and starts
            // its five-second timeout.
            val broadcastReferrerCommunicator = BroadcastCommunicator(context) { deliverReferrer() }
            // Register the communicator so that ClientReceiver forwards Cafebazaar's responses to it.
            ClientReceiver.getReceivers().add(broadcastReferrerCommunicator)
            communicator = broadcastReferrerCommunicator
            true
        }
    }

    /**
     * @return true if an installed Cafebazaar has a version code below 1700300,
     * false if it has a newer version or is not installed.
     */
    private fun isOutdatedBazaarInstalled(context: Context): Boolean {
        val packageName = "com.farsitel.bazaar"
        var pInfo: PackageInfo? = null
        try {
            // getPackageInfo throws when the package is absent. pInfo then stays null and the
            // method reports false, so a missing store app is not treated as outdated.
            pInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (ex: java.lang.Exception) {
            // Cafebazaar is not installed
        }
        return if (pInfo != null) {
            // From API 28 the long version code is read. Older platforms supply the int
            // versionCode, widened to Long.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
            // Example: version code 1700299 gives true, so requestReferrer fails at once; 1700300
            // gives false, and connecting proceeds.
            versionCode < 1700300L
        } else {
            return false
        }
    }
}
