/*
 * Plays a full Cafebazaar referrer round trip under Robolectric. A local BroadcastReceiver acts as
 * the store: it answers the get broadcast by handing a response bundle to the app's ClientReceiver
 * and records each consume broadcast. ReferrerCapturer then runs against a fresh ReferrerStore and
 * ReferrerLifecycle that hold three waiting callbacks. The test drives the main looper until the
 * catch-all waiter has run and a consume has arrived. It then checks the order of the waiters, the
 * data read back through Referrer and the consumed install time.
 */
package ir.dorravo.referrer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReferrerCaptureTest {
    /**
     * A thread-safe list, since the consume broadcast comes from the connector's thread while the
     * test loop reads it.
     */
    private val consumedInstallTimes = CopyOnWriteArrayList<Long>()

    /** Cafebazaar's side: answers the referrer request with the referrer data and keeps what is consumed. */
    private val bazaar = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.farsitel.bazaar.referrer.consume") {
                // A missing installTime would be recorded as 0, which the last assertion rejects.
                consumedInstallTimes += intent.getLongExtra("installTime", 0)
                return
            }
            val response = Bundle().apply {
                putString("install_referrer", "utm_source=bazaar")
                putLong("install_begin_timestamp_milliseconds", 2000L)
                putLong("referrer_click_timestamp_milliseconds", 1000L)
            }
            // Android hands the reply to the app's manifest receiver.
            ClientReceiver().onReceive(context, Intent(intent.action).putExtra("response", response))
        }
    }

    @Test
    fun cafebazaarReferrerIsKeptAndEveryWaiterRuns() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric ignores the request's target package, so the app's own ClientReceiver would
        // take the request for the reply; on a device only Cafebazaar gets it.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<ClientReceiver>()
            .forEach { app.unregisterReceiver(it) }
        ClientReceiver.getReceivers().clear() // requests left by earlier tests' starts
        val bazaarActions = IntentFilter("com.farsitel.bazaar.referrer.get").apply { addAction("com.farsitel.bazaar.referrer.consume") }
        // Newer Android requires a runtime receiver to state whether it is exported; this one must
        // be reachable by the app's broadcasts.
        app.registerReceiver(bazaar, bazaarActions, Context.RECEIVER_EXPORTED)
        val store = ReferrerStore(app)
        val lifecycle = ReferrerLifecycle()
        val ran = CopyOnWriteArrayList<String>()
        // The GOOGLE_PLAY waiter is expected to run too, though only Cafebazaar answers here.
        lifecycle.waitForReferrerData(DeviceStoreSourceType.CAFEBAZAAR) { ran += "CAFEBAZAAR" }
        lifecycle.waitForReferrerData(DeviceStoreSourceType.GOOGLE_PLAY) { ran += "GOOGLE_PLAY" }
        lifecycle.waitForReferrerData { ran += "all" }

        // The reply and the waiters run through the main looper, so nothing is checked until the
        // loop below has idled it.
        ReferrerCapturer(app, store, lifecycle).capture()
        // The connector sends the consume broadcast from its thread after the waiters have run.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for at most 10 seconds. Each pass runs pending main-looper work, then sleeps 20 ms
        // to give the connector thread time. On timeout the assertions below report what is
        // missing.
        while (!("all" in ran && consumedInstallTimes.isNotEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // GOOGLE_PLAY must come before CAFEBAZAAR even though it was registered after it, and the
        // catch-all must come last.
        assertEquals(listOf("GOOGLE_PLAY", "CAFEBAZAAR", "all"), ran)
        val referrer = Referrer(store)
        val data = referrer.getReferrerData(DeviceStoreSourceType.CAFEBAZAAR)!!
        assertEquals("utm_source=bazaar", data.referrer)
        assertEquals(2000L, data.installBeginTime?.toMillis())
        // With no store type given, no data is expected back, while allReferrerData still lists
        // the one Cafebazaar entry.
        assertNull(referrer.getReferrerData())
        assertEquals(listOf(data), referrer.allReferrerData)
        // Consume is expected to carry the install begin time, 2000 from the bundle, not the click
        // time of 1000.
        assertEquals(listOf(2000L), consumedInstallTimes)
    }
}
