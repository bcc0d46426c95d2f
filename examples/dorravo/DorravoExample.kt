/*
 * Starts the analytics SDK in a Robolectric test the way a host app would. The server URL goes
 * into a system property and the manifest meta-data is written before the init provider runs,
 * because the provider is what starts the SDK. Listeners, the activity and the actions follow in
 * that order. After each of them, runFor lets the SDK's threads send and the server answer.
 */
package ir.dorravo.example

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import ir.dorravo.AttributionData
import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.OnDeeplinkResponseListener
import ir.dorravo.SendEventAction
import ir.dorravo.SendRevenueAction
import ir.dorravo.SetAttributionListenerAction
import ir.dorravo.SetDeeplinkListenerAction
import ir.dorravo.SetUserIdListenerAction
import ir.dorravo.UserIdListener
import ir.dorravo.internal.init.MetrixInitProvider
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.stub.AnalyticsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The analytics SDK in a host app: its manifest values, an Activity and a few actions, against the
 * stand-in server, which prints what it receives.
 * Run: mvn -B test -Dtest=DorravoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class DorravoExample {
    /**
     * An empty activity; opening it gives the SDK an activity lifecycle to observe.
     */
    class MainActivity : Activity()

    @Test
    fun run() {
        val server = AnalyticsServer().apply { printRequests = true; deeplink = "example://welcome" }
        /**
         * The config JSON that the server hands back to the SDK.
         */
        server.config = """{"eventsPostThrottleTime":500,"configUpdateInterval":3600000}"""
        System.setProperty("dorravo.server.url", server.url)
        val app = RuntimeEnvironment.getApplication()
        /**
         * Writes the meta-data into Robolectric's package info, so reads of the app's metadata
         * return these three values.
         */
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("metrix_appId", "example-app")
                putString("metrix_trackerToken", "example-tracker")
                putString("metrix_storeName", "example-store")
            }
        /**
         * Creates the provider and runs its onCreate, which starts the SDK; everything set above
         * must already be in place.
         */
        Robolectric.setupContentProvider(MetrixInitProvider::class.java)
        println("1. The SDK started with the manifest's metrix_appId, tracker token and store name")
        runFor(1000)

        SetUserIdListenerAction(object : UserIdListener {
            override fun onUserIdReceived(userId: String) = println("   user id: $userId")
        }).invoke()
        SetAttributionListenerAction(object : OnAttributionChangeListener {
            override fun onAttributionChanged(attributionData: AttributionData) = println("   attribution: $attributionData")
        }).invoke()
        SetDeeplinkListenerAction(object : OnDeeplinkResponseListener {
            // Returns true after printing the deeplink it received.
            override fun launchReceivedDeeplink(deeplink: Uri?) = true.also { println("   deeplink: $deeplink") }
        }).invoke()
        println("2. Listeners set; MainActivity opens, which starts a session")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runFor(2000)

        println("3. A custom event and a revenue")
        SendEventAction("example_event", mapOf("screen" to "main")).invoke()
        SendRevenueAction("example_purchase", 9.99, RevenueCurrency.USD, "order-1").invoke()
        runFor(2000)
        server.close()
    }

    /** Lets the SDK's threads and the main looper run for [millis]. */
    private fun runFor(millis: Long) {
        // Runs in rounds of 50 ms: runFor(1000) makes 20 rounds, and any value under 50 makes
        // none.
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
