/*
 * Checks how queued events turn into /parcels requests on the shared AnalyticsServer: custom and
 * revenue events, user attributes, push tokens, signed parcels, retries after a refused parcel,
 * and the event store's read-back. Before each test, the SDK is started and its config awaited.
 * The private ServerConfig config is then swapped for one with a 10 ms post throttle and restored
 * after the test. awaitEvent finds the parcel holding a named event by parsing each request body.
 */
package ir.dorravo.event

import com.squareup.moshi.Moshi
import ir.dorravo.AddUserAttributesAction
import ir.dorravo.PushTokenSetter
import ir.dorravo.SendEventAction
import ir.dorravo.SendRevenueAction
import ir.dorravo.SetAppSecretAction
import ir.dorravo.SetSdkSignatureAction
import ir.dorravo.TestSdk
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.normalizeDeviceInfo
import ir.dorravo.stub.AnalyticsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {
    /**
     * A plain Moshi map adapter parses bodies into maps in which numbers become Double.
     */
    private val jsonAdapter = Moshi.Builder().build().adapter(Map::class.java)

    /**
     * Opened by reflection, because the config field is private.
     */
    private val configField = ServerConfig::class.java.getDeclaredField("config").apply { isAccessible = true }
    private lateinit var config: Any

    @Before
    fun start() {
        TestSdk.start()
        TestSdk.awaitConfig()
        // Events are posted 10 ms after they are queued, not after the default throttle time.
        config = configField.get(TestSdk.internal().serverConfig())
        configField.set(TestSdk.internal().serverConfig(),
            ServerConfigModel(eventsPostThrottleTime = Time(10, TimeUnit.MILLISECONDS)))
    }

    @After
    fun restoreConfig() = configField.set(TestSdk.internal().serverConfig(), config)

    private fun events(request: AnalyticsServer.Request) =
        jsonAdapter.fromJson(request.body)!!["events"] as List<*>

    /** Waits for the parcel that holds the event named [name]; returns it with that event. */
    private fun awaitEvent(name: String): Pair<AnalyticsServer.Request, Map<*, *>> {
        val request = TestSdk.server.await { it.path == "/parcels" && events(it).any { e -> (e as Map<*, *>)["name"] == name } }
        // server.await gives null on timeout, and this assertion names the missing event.
        assertNotNull("parcel with $name", request)
        return request!! to events(request).map { it as Map<*, *> }.first { it["name"] == name }
    }

    @Test
    fun customEventIsSentInAParcelAndThenLeavesTheStore() {
        SendEventAction("signup", mapOf("plan" to "gold")).invoke()

        val (_, event) = awaitEvent("signup")
        assertEquals("CUSTOM", event["type"])
        assertEquals(mapOf("plan" to "gold"), event["attributes"])
        val store = EventProcessorProvider.get().eventStore
        // After a successful post the event leaves the store; the loop polls for up to 5 s.
        val deadline = System.currentTimeMillis() + 5_000
        while (store.storedEvents().any { it.id == event["id"] } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(emptyList<BaseEvent>(), store.storedEvents().filter { it.id == event["id"] })
    }

    @Test
    fun revenueIsSentWithAmountCurrencyAndOrderId() {
        SendRevenueAction("purchase", 12.5, RevenueCurrency.USD, "order-7").invoke()

        val (_, event) = awaitEvent("purchase")
        assertEquals(listOf("REVENUE", 12.5, "USD", "order-7"),
            listOf(event["type"], event["revenue"], event["currency"], event["orderId"]))
    }

    @Test
    fun userAttributesAndPushTokenReachTheServer() {
        AddUserAttributesAction(mapOf("tier" to "gold")).invoke()
        PushTokenSetter("push-token-1").invoke()

        // Each awaitEvent finds its own parcel, so the two events may arrive together or apart.
        assertEquals(mapOf("tier" to "gold"), awaitEvent("USER_ATTRIBUTES").second["data"])
        assertEquals(mapOf("token" to "push-token-1"), awaitEvent("PUSH_TOKEN").second["data"])
    }

    @Test
    fun signedParcelCarriesTheSignatureBuiltFromSecretAndSdkSignature() {
        SetAppSecretAction("app-secret").invoke()
        SetSdkSignatureAction(2, 11, 22, 33, 44).invoke()
        SendEventAction("signed", emptyMap()).invoke()

        val (request, _) = awaitEvent("signed")
        // Moshi reads the timestamp as a Double; it is turned into a Long to match its text in the
        // signed string.
        val timestamp = ((events(request)[0] as Map<*, *>)["timestamp"] as Double).toLong()
        val deviceInfo = normalizeDeviceInfo(EventProcessorProvider.get().parcelBuilder.collectStamps()[0].data)
        // The hashed text is the four signature parts 11, 22, 33 and 44, then the timestamp, the
        // secret and the normalized device info, joined by newlines. The hash is written as
        // lowercase hex with two digits per byte, giving 64 characters.
        val key = MessageDigest.getInstance("SHA-256")
            .digest("11\n22\n33\n44\n$timestamp\napp-secret\n$deviceInfo".toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(
            "Signature secret_id=\"2\", signature=\"$key\", algorithm=\"SHA-256\", " +
                    "headers=\"timestamp app_secret metaData.deviceInfo\"",
            request.headers["Authorization"]
        )
        // A negative part, here -1, is refused with a MetrixException.
        assertThrows(MetrixException::class.java) { SetSdkSignatureAction(2, 11, -1, 33, 44).invoke() }
    }

    @Test
    fun eventsOfARefusedParcelStayAndGoInALaterOne() {
        // Every parcel gets 500 until the status is reset, and the finally block resets it even if
        // the test fails.
        TestSdk.server.parcelStatus = 500
        try {
            SendEventAction("retried", emptyMap()).invoke()
            val refused = awaitEvent("retried").first
            TestSdk.server.parcelStatus = 200
            // A different request object (!==) that carries "retried" shows the event was sent
            // again after the refusal.
            assertNotNull(TestSdk.server.await { it !== refused && it.path == "/parcels" && "\"retried\"" in it.body })
        } finally {
            TestSdk.server.parcelStatus = 200
        }
    }

    @Test
    fun storedEventsAreReadBackAsTheirOwnClasses() {
        val storage = TestSdk.internal().metrixStorage()
        val events = listOf(
            CustomEvent(EventType.CUSTOM, "c1", "s", 1, Time(5, TimeUnit.SECONDS), SendPriority.WHENEVER,
                "stored", mapOf("k" to "v"), mapOf("m" to 1.5), "wifi"),
            Revenue(EventType.REVENUE, "r1", "s", 1, Time(6, TimeUnit.SECONDS), SendPriority.WHENEVER,
                "stored", 3.0, null, RevenueCurrency.IRR, "wifi")
        )
        // The SDK's own store, still busy with earlier tests' events, saves its list over these
        // stores' writes unless it is held.
        synchronized(EventProcessorProvider.get().eventStore) {
            // A separate EventStore over the same storage first removes every stored event.
            EventStore(storage).apply { removeEvents(storedEvents().mapTo(HashSet()) { it.id }) }
            // Each event is stored through a new instance, so the read-back shows what the storage
            // holds, not one instance's memory.
            events.forEach { EventStore(storage).storeEvent(it) }

            // Equality with the original list shows each event comes back as its own class,
            // CustomEvent or Revenue.
            assertEquals(events, EventStore(storage).storedEvents())
        }
    }
}
