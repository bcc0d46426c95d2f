/*
 * Exercises session tracking, session flow, attribution, deeplinks, user ids and manifest settings
 * after TestSdk.start runs the SDK's init provider. Because providers and the AnalyticsServer are
 * shared across tests, helpers such as startFresh and startUnattributed rewrite the provider
 * fields a test depends on before it acts. Activities are driven with Robolectric.buildActivity.
 * Asynchronous results are read through await, which keeps running the main looper while it polls.
 * A queued event is looked for both in the server's /parcels bodies and in the event store,
 * because it may be in either.
 */
package ir.dorravo

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.util.Log
import ir.dorravo.di.ComponentRegistry
import ir.dorravo.di.MetrixComponent
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventProcessorProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.legacy.KeyValueStore
import ir.dorravo.session.SessionIdListener
import ir.dorravo.sessionflow.SessionFlow
import ir.dorravo.sessionflow.SessionFlowProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * Two separate activity classes, so the flow records two different names.
 */
class FirstActivity : Activity()
class SecondActivity : Activity()

/**
 * The module's jobs after the starter ran MetrixInitializer. The SDK's singletons outlive a test,
 * so each test first puts back the state of a fresh install that its job starts from.
 */
@RunWith(RobolectricTestRunner::class)
class MetrixJobsTest {
    /**
     * Runs everything posted to the main looper so far; SDK callbacks posted there arrive only
     * when this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Polls, running the main looper, until [value] gives non-null or 5 s have passed. */
    private fun <T> await(value: () -> T?): T? {
        // 250 rounds with a 20 ms sleep each add up to the 5 s limit, not counting the time spent
        // idling and evaluating.
        repeat(250) {
            idle()
            // Returns from await as soon as the first non-null value appears.
            value()?.let { return it }
            Thread.sleep(20)
        }
        // Callers that use !! on the result fail at once when nothing arrived in time.
        return null
    }

    /** Starts with no session running, as on a fresh install. */
    private fun startFresh(): SessionFlow {
        TestSdk.start()
        // Waits for the SDK's config update before the session state is reset.
        TestSdk.awaitConfig()
        return SessionFlowProvider.get().apply {
            // Clearing and then saving empties both the in-memory flow and its stored copy; the
            // flags are then set to the values a first install has.
            sessionFlow.clear()
            sessionFlow.save()
            sessionIdProvider.isNewSession = true
            firstSession = true
        }
    }

    /** The queued event of [type] for [sessionId]: in the store, or in a parcel that the stand-in got. */
    private fun queuedEvent(type: String, sessionId: String): Map<*, *>? {
        // The SDK's own Moshi is used, so stored BaseEvent subclasses become maps of the same
        // shape as the parsed parcel JSON.
        val moshi = TestSdk.internal().metrixMoshi().moshi
        val adapter = moshi.adapter(BaseEvent::class.java)
        return await {
            // Every parcel sent so far is searched, since the event may already have left the
            // store.
            val sent = TestSdk.server.requests.filter { it.path == "/parcels" }
                .flatMap { moshi.adapter(Map::class.java).fromJson(it.body)!!["events"] as List<*> }
            // toJsonValue turns each stored event into the same map form as the parsed bodies.
            val stored = EventProcessorProvider.get().eventStore.storedEvents().map { adapter.toJsonValue(it) }
            (sent + stored).map { it as Map<*, *> }.firstOrNull { it["type"] == type && it["sessionId"] == sessionId }
        }
    }

    @Test
    fun firstResumedActivityStartsASessionAndQueuesSessionStart() {
        val ids = startFresh().sessionIdProvider
        // The session number from before the activity starts, used as the base for the +1 check.
        val number = ids.sessionNumber
        val told = mutableListOf<Pair<String, Boolean>>()
        // Records each id together with whether the callback ran on the main thread.
        ids.sessionIdListener = object : SessionIdListener {
            override fun onSessionIdChanged(sessionId: String) {
                told += sessionId to (Looper.myLooper() == Looper.getMainLooper())
            }
        }

        // Resuming the first activity of a fresh install is what starts the session.
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        idle()

        assertEquals(16, ids.sessionId.length)
        assertEquals(number + 1, ids.sessionNumber)
        // Exactly one notification, and it came on the main thread.
        assertEquals(listOf(ids.sessionId to true), told)
        // JSON numbers parse as Double, so sessionNum is read as a Number and compared as an Int.
        assertEquals(ids.sessionNumber, (queuedEvent("SESSION_START", ids.sessionId)!!["sessionNum"] as Number).toInt())
        // Cleared because the provider outlives this test.
        ids.sessionIdListener = null
    }

    @Test
    fun movingBetweenActivitiesRecordsEachInTheFlowWithItsTime() {
        val flow = startFresh()
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup()
        // The sleep makes the first activity's recorded duration at least 30 ms.
        Thread.sleep(30)
        // Pausing first before the second resumes follows the usual order of an activity switch.
        first.pause()
        Robolectric.buildActivity(SecondActivity::class.java).setup()

        assertEquals(listOf("FirstActivity", "SecondActivity"), flow.sessionFlow.map { it.name })
        assertTrue(flow.sessionFlow[0].duration >= 30)
        assertTrue(flow.sessionFlow[1].startTime.toMillis() >= flow.sessionFlow[0].startTime.toMillis() + 30)
        // The stored flow reads back the same.
        assertEquals(flow.sessionFlow.toList(), TestSdk.internal().metrixStorage()
            .createStoredList("user_session_flow", flow.sessionFlow[0].javaClass).toList())
    }

    @Test
    fun backgroundPastTheThresholdStopsTheSessionAndTheNextResumeStartsANewOne() {
        val flow = startFresh()
        val serverConfig = TestSdk.internal().serverConfig()
        val config = serverConfig.config
        // The private config field is replaced by reflection and restored in finally, because
        // ServerConfig is shared with later tests.
        val field = ServerConfig::class.java.getDeclaredField("config").apply { isAccessible = true }
        // The threshold becomes 100 ms; the other two fields are copied, so only the threshold
        // differs from the fetched config.
        field.set(serverConfig, ServerConfigModel(
            sessionEndThreshold = Time(100, TimeUnit.MILLISECONDS),
            sentryDSN = config.sentryDSN, configUpdateInterval = config.configUpdateInterval
        ))
        try {
            val activity = Robolectric.buildActivity(FirstActivity::class.java).setup()
            val sessionId = flow.sessionIdProvider.sessionId
            Thread.sleep(30)
            // Pause and stop put the app in the background; the SESSION_STOP event is looked for
            // with queuedEvent's 5 s wait.
            activity.pause().stop()

            val stop = queuedEvent("SESSION_STOP", sessionId)!!
            assertEquals(listOf("FirstActivity"), stop["flow"])
            assertTrue((stop["duration"] as Number).toLong() >= 30)
            // A resume after the stop gets a new session id, and the flow starts over with only
            // the new activity.
            Robolectric.buildActivity(SecondActivity::class.java).setup()
            assertNotEquals(sessionId, flow.sessionIdProvider.sessionId)
            assertEquals(listOf("SecondActivity"), flow.sessionFlow.map { it.name })
        } finally {
            field.set(serverConfig, config)
        }
    }

    @Test
    fun sessionIdListenerIsToldAtOnceWhenASessionRuns() {
        val ids = startFresh().sessionIdProvider
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        // Set to false before the listener is set; the test then expects the setter to report the
        // running id exactly once.
        ids.isNotified = false
        val told = mutableListOf<String>()

        SessionIdListenerSetter(object : SessionIdListener {
            override fun onSessionIdChanged(sessionId: String) {
                told += sessionId
            }
        }).invoke()
        // Idling first lets a report posted to the main looper arrive before the check.
        idle()

        assertEquals(listOf(ids.sessionId), told)
        // Setting null clears the listener on the shared provider.
        SessionIdListenerSetter(null).invoke()
        assertNull(ids.sessionIdListener)
    }

    @Test
    fun manifestTrackerStoreAndDeviceIdSwitchAndTheDefaultTrackerAreTaken() {
        // Meta-data edits applied after the default metrix_appId.
        TestSdk.start {
            putString("metrix_trackerToken", "tracker-m")
            putString("metrix_storeName", "store-m")
            putBoolean("metrix_deviceId_collection_enabled", false)
        }
        val configuration = UserConfigurationProvider.get()
        assertEquals(listOf("tracker-m", "store-m", false),
            listOf(configuration.trackerToken, configuration.storeName, configuration.deviceIdCollectionEnabled))

        // The default tracker overrides the token taken from the manifest.
        SetDefaultTrackerAction("tracker-d").invoke()
        assertEquals("tracker-d", configuration.trackerToken)
    }

    /** Starts as a fresh install whose attribution wasn't asked for yet; returns the request count before. */
    private fun startUnattributed(deeplink: String?): Int {
        TestSdk.start()
        AttributionManagerProvider.get().apply {
            // With both flags false and no listener, the manager is back in the state where it
            // will ask for attribution.
            isAttributionRequested = false
            attributionSent = false
            listener = null
        }
        // The deeplink that the server puts in its next attribution answer, or none for null.
        TestSdk.server.deeplink = deeplink
        // Callers drop this many requests, so only requests made after this point are counted.
        return TestSdk.server.requests.count { it.path == "/attribution" }
    }

    /** Runs the initializer again, so that it asks for attribution once the user id is there. */
    private fun requestAttribution() {
        // tracker-a is the token that the attribution body is then checked for.
        TestSdk.start { putString("metrix_trackerToken", "tracker-a") }
        UserIdStoreProvider.get().userIdReceived("user-a")
    }

    @Test
    fun attributionIsRequestedOnceAndReachesTheListeners() {
        // The device's advertising id service answers an id.
        val app = RuntimeEnvironment.getApplication()
        val action = "com.google.android.gms.ads.identifier.service.START"
        val component = ComponentName("com.google.android.gms", "AdIdService")
        // The package manager must know the service and its filter for the action to resolve.
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(component)
            addIntentFilterForService(component, IntentFilter(action))
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setPackage(component.packageName), component,
            object : Binder() {
                override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                    // Every transaction gets the no-exception header followed by ad-id-7, whatever
                    // its code.
                    reply!!.writeNoException()
                    reply.writeString("ad-id-7")
                    return true
                }
            })
        val before = startUnattributed(null)
        // The provider, which asked before the service was there, asks again: the answer comes after
        // the initializer's fetches, and before the server's user id.
        val adIds = AdvertisingInfoProvider_Provider.get().also { ReflectionHelpers.setField(it, "requested", false) }
        await { adIds.advertisingInfo }
        val received = mutableListOf<AttributionData>()
        val listener = object : OnAttributionChangeListener {
            override fun onAttributionChanged(attributionData: AttributionData) {
                received += attributionData
            }
        }
        // Set before attribution is requested, so the first answer reaches it.
        SetAttributionListenerAction(listener).invoke()

        requestAttribution()
        assertEquals("ATTRIBUTED", await { received.firstOrNull() }!!.attributionStatus)
        // drop(before) skips the attribution requests of earlier tests.
        val request = TestSdk.server.requests.filter { it.path == "/attribution" }.drop(before)
        assertEquals(1, request.size)
        assertTrue(request[0].body, request[0].body.contains("\"trackerToken\":\"tracker-a\""))
        assertTrue(request[0].body, request[0].body.contains("\"advertisingId\":\"ad-id-7\""))
        // The App-Id header carries the manifest's metrix_appId, test-app.
        assertEquals("test-app", request[0].headers["App-Id"])

        // A listener set later gets the data at once, and a new start asks no more.
        SetAttributionListenerAction(listener).invoke()
        // attributionSent stays true from the first request, so this start sends nothing.
        requestAttribution()
        idle()
        // The second entry comes from setting the listener again, which replays the stored data.
        assertEquals(2, received.size)
        assertEquals("tracker-a", received[1].trackerToken)
        assertEquals(1, TestSdk.server.requests.filter { it.path == "/attribution" }.drop(before).size)
    }

    @Test
    fun failedAttributionRequestIsSentAgainWhenTheNextActivityIsCreated() {
        val before = startUnattributed(null)
        // Every attribution request fails with 500 until the finally block puts 200 back for later
        // tests.
        TestSdk.server.attributionStatus = 500
        try {
            requestAttribution()
            assertNotNull(await { AttributionManagerProvider.get().requestFailed.takeIf { it } })
        } finally {
            TestSdk.server.attributionStatus = 200
        }
        assertTrue(!AttributionManagerProvider.get().attributionSent)

        // Only create() is run, because the retry is expected on activity creation.
        Robolectric.buildActivity(FirstActivity::class.java).create()
        assertNotNull(await { AttributionManagerProvider.get().attributionSent.takeIf { it } })
        // Two requests: the failed one and its retry.
        assertEquals(2, TestSdk.server.requests.filter { it.path == "/attribution" }.drop(before).size)
    }

    @Test
    fun aPauseThatTheFlowDoesNotMatchStillPausesTheSession() {
        val flow = startFresh()
        val paused = mutableListOf<Boolean>()
        // Collects every paused value the relay emits; errors are ignored.
        flow.sessionPausedRelay.subscribe({ paused += it }, {})
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup()
        Robolectric.buildActivity(SecondActivity::class.java).setup()
        Thread.sleep(10)

        // This pause is for the earlier activity, not the last one in the flow.
        first.pause()
        assertEquals(true, paused.last())
        // Neither entry gets a duration, since the pause matched no entry in the flow.
        assertEquals(listOf(0L, 0L), flow.sessionFlow.map { it.duration })
    }

    @Test
    fun deeplinkFromAttributionReachesTheListenerOrIsOpenedAndIsReplayed() {
        startFresh()
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        // The SDK opens deeplinks with the context that it started with first, through its instrumentation.
        val thread = ReflectionHelpers.getField<Any>((ComponentRegistry.referrerComponent.context() as Application).baseContext, "mMainThread")
        val instrumentation = shadowOf(ReflectionHelpers.callInstanceMethod<Instrumentation>(thread, "getInstrumentation"))
        // Each call takes the next started-activity intent, or null when there is none.
        val started = { ReflectionHelpers.callInstanceMethod<Intent?>(instrumentation, "getNextStartedActivity") }
        // With no listener, the first deeplink is kept as pending instead of being delivered.
        val deeplinks = DeeplinkManagerProvider.get().apply { listener = null }
        startUnattributed("app://early")
        requestAttribution()
        assertEquals(Uri.parse("app://early"), await { deeplinks.pendingUri })

        // The listener set later gets it; returning false has the SDK open it.
        val seen = mutableListOf<Uri?>()
        SetDeeplinkListenerAction(object : OnDeeplinkResponseListener {
            override fun launchReceivedDeeplink(deeplink: Uri?): Boolean {
                seen += deeplink
                return deeplink.toString() == "app://late"
            }
        }).invoke()
        assertEquals(listOf(Uri.parse("app://early")), seen)
        val opened = started()!!
        // The SDK opened the deeplink as an ACTION_VIEW intent with the URI as its data.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("app://early"), opened.action to opened.data)

        // With the listener there, the next deeplink goes to it on the main thread; it launched it.
        startUnattributed("app://late")
        requestAttribution()
        assertNotNull(await { seen.getOrNull(1) })
        assertNull(started())
        assertTrue(deeplinks.isDeeplinkHandled)
    }

    @Test
    fun legacyUserIdAndSessionNumberAreTakenAndTheServersUserIdIsKeptAndTold() {
        val ids = startFresh().sessionIdProvider.apply { sessionNumber = 0 }
        // Answers to parcels still on their way from other tests carry the id that is expected here.
        TestSdk.server.userId = "legacy-7"
        // An empty id lets the legacy value be taken on the next start.
        val store = UserIdStoreProvider.get().apply { userId = "" }
        val file = ComponentRegistry.referrerComponent.context().getDatabasePath(KeyValueStore.DATABASE_NAME)
        file.parentFile!!.mkdirs()
        // The legacy store's two tables get metrix_user_id = legacy-7 and previous_session_num =
        // 41.
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS store (key TEXT PRIMARY KEY, value TEXT)")
            it.execSQL("INSERT OR REPLACE INTO store VALUES (?, ?)", arrayOf("metrix_user_id", "legacy-7"))
            it.execSQL("CREATE TABLE IF NOT EXISTS long_store (key TEXT PRIMARY KEY, value INTEGER)")
            it.execSQL("INSERT OR REPLACE INTO long_store VALUES (?, ?)", arrayOf<Any>("previous_session_num", 41))
        }
        val told = mutableListOf<String>()
        TestSdk.start()
        // Deleted right after the start reads it, so later starts find no legacy data.
        file.delete()
        assertEquals("legacy-7", store.userId)
        // The next session follows the legacy number.
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        // The legacy number 41 plus one gives 42.
        assertEquals(42, ids.sessionNumber)
        SetUserIdListenerAction(object : UserIdListener {
            override fun onUserIdReceived(userId: String) {
                told += userId
            }
        }).invoke()
        idle()
        assertEquals(listOf("legacy-7"), told)

        // The answer to the next parcel (a session start) carries the server's user id.
        TestSdk.server.userId = "server-8"
        // Resets the session, so the next activity sends a session start whose answer carries
        // server-8.
        startFresh()
        Robolectric.buildActivity(FirstActivity::class.java).setup()
        assertEquals("server-8", await { store.userId.takeIf { it == "server-8" } })
        await { told.getOrNull(1) }
        assertEquals(listOf("legacy-7", "server-8"), told)
    }

    @Test
    fun missingOrBlankAppIdIsReportedAndLeavesTheModuleOut() {
        TestSdk.start()
        // Set once before the loop, so any change made by a start with a bad appId would show.
        val configuration = UserConfigurationProvider.get().apply { trackerToken = "kept" }
        for ((appId, message) in listOf(null to "Unable to find appId in application manifest",
            " " to "Invalid appId provided in application manifest")) {
            // Removing the component first means that a null component afterwards comes from this
            // start.
            MetrixInternals.components.remove(MetrixComponent::class.java)
            ShadowLog.clear()
            // A null appId removes the key; a blank one is put in as a single space.
            TestSdk.start { if (appId == null) remove("metrix_appId") else putString("metrix_appId", appId) }

            assertTrue(ShadowLog.getLogsForTag("Metrix").any { it.type == Log.WARN && it.msg == message })
            assertNull(MetrixInternals.getComponent(MetrixComponent::class.java))
            // With no component, the action leaves the token unchanged.
            SetDefaultTrackerAction("ignored").invoke()
            assertEquals("kept", configuration.trackerToken)
        }
    }
}
