/*
 * Fetches referrer data from the store app over broadcasts. Construction sends the fetch intent
 * and starts a five-second timer. The response reaches onIntentReceived through ClientReceiver,
 * which stores the bundle and fires onConnected. The connector then reads getReferrerBundle and
 * calls consumeInstallTime. onConnected may run from the timer thread or from a cpuExecutor task.
 */
package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.connection.communicator.Communicator

/**
 * The communicator Metrix uses to communicate with Cafebazaar's app via broadcast.
 *
 * The protocol used to get the referrer data is like follows:
 * 1. Send Cafebazaar app a broadcast of intent action 'com.farsitel.bazaar.referrer.get',
 * 2. Wait for a 'com.farsitel.bazaar.referrer.get' intent carrying the referrer data
 * in its 'response' extra, which arrives through [ClientReceiver],
 * 3. Send Cafebazaar app a 'com.farsitel.bazaar.referrer.consume' broadcast with the install time.
 */
class BroadcastCommunicator(private val context: Context, private val onConnected: () -> Unit) : Communicator, BroadcastListener {
    /**
     * Stays null until a matching response arrives. The timeout task tests it to decide whether it
     * still has to fire onConnected.
     */
    private var bundle: Bundle? = null

    init {
        // Building the fetching intent and sending it to Cafebazaar app.
        val intent = buildIntent().apply {
            action = "com.farsitel.bazaar.referrer.get"
        }
        sendIntent(intent)
        // If no response has arrived after five seconds, this communicator yields
        // to the connector anyway.
        cpuExecutor(seconds(5)) {
            // On timeout the bundle is still null, so the connector's getReferrerBundle returns
            // null and its listener gets onFailure.
            if (bundle == null)
                onConnected()
        }
    }

    /**
     * Every outgoing intent names the store package explicitly and carries this app's package name
     * under "packageName", for both the fetch and the consume actions.
     */
    private fun buildIntent() = Intent().apply {
        val bundle = Bundle().apply {
            putString("packageName", context.packageName)
        }
        setPackage("com.farsitel.bazaar")
        putExtras(bundle)
    }

    override fun getReferrerBundle(): Bundle? = bundle

    override fun consumeInstallTime(installBeginTime: Time) {
        val intent = buildIntent().apply {
            action = "com.farsitel.bazaar.referrer.consume"
            // The install time is sent as epoch-style milliseconds via Time.toMillis, under the
            // "installTime" extra.
            putExtra("installTime", installBeginTime.toMillis())
        }
        // "Intent#sendBroadcast" is used to directly send the intent to the Cafebazaar app.
        context.sendBroadcast(intent)
    }

    // Waits for Cafebazaar to send this intent back to the Metrix app.
    // After the response is received, this is yielded to the connector.
    override fun onIntentReceived(intent: Intent?) {
        if (intent?.action == "com.farsitel.bazaar.referrer.get") {
            // A response without a "response" extra is stored as an empty Bundle rather than null.
            // The timeout then no longer fires, but the connector finds no "install_referrer" key
            // and reports failure.
            bundle = intent?.getBundleExtra("response") ?: Bundle()
            onConnected()
        }
    }

    private fun sendIntent(intent: Intent) {
        context.sendBroadcast(intent)
    }
}
