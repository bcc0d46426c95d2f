/*
 * Callback through which ClientReceiver hands each received intent to a waiting communicator.
 */
package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.Intent

interface BroadcastListener {
    fun onIntentReceived(intent: Intent?)
}
