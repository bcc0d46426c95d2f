/*
 * Fans incoming broadcasts out to listeners kept in one process-wide list. ReferrerConnector adds
 * and removes communicators from that list, and onReceive hands each non-null intent to every
 * listener on a cpuExecutor task.
 */
package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.dorravo.internal.cpuExecutor

/**
 * Receives Cafebazaar's broadcasts and passes them on to every registered
 * [BroadcastListener].
 */
class ClientReceiver : BroadcastReceiver() {

    companion object {
        // Listeners waiting for Cafebazaar's broadcasts.
        private val receivers = ArrayList<BroadcastListener>()

        /**
         * Returns the live list, not a copy, so the connector's add and remove calls change what
         * later onReceive calls deliver to.
         */
        fun getReceivers() = receivers
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            cpuExecutor {
                // A listener may unregister itself while handling the intent, so iterate over a copy.
                getReceivers().toList().forEach { it.onIntentReceived(intent) }
            }
        }
    }
}
