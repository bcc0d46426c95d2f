/*
 * Drives the mediation layer end to end under Robolectric against a stub AdServer that is started
 * fresh for every test and records each call it gets. A test initializes the SDK, waits until an
 * adapter is found under the IRONSOURCE key, then preloads, shows and closes placements. It checks
 * two things: the string events that an AdiverySdkTest.Events listener collects, and the tracking
 * paths the server saw. setUp clears the shared Adivery instance, so no test inherits another's
 * SDK. closeUnityAd ends a shown full-screen ad by clicking the views it puts into the activity's
 * content.
 */
package com.adivery.sdk

import android.app.Activity
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Parcel
import android.view.ViewGroup
import com.adivery.sdk.plugins.unity.AdiveryUnity
import com.adivery.sdk.plugins.unity.BannerCallback
import com.adivery.sdk.plugins.unity.FullScreenAdCallback
import com.adivery.sdk.plugins.unity.NativeCallback
import com.adivery.stub.AdServer
import com.unity3d.services.banners.BannerView
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediationTest {
    /**
     * Replaced in every setUp, so the calls that a test inspects are only the ones made during
     * that test.
     */
    private lateinit var server: AdServer
    /**
     * Read on each use rather than kept, since Robolectric gives every test its own application
     * object.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The intent action used for the advertising id service; tests either declare it unbindable or
     * attach a binder to it.
     */
    private val adIdAction = "com.google.android.gms.ads.identifier.service.START"

    @Before
    fun setUp() {
        server = AdServer().start()
        // Clearing the shared instance keeps one test's initialized SDK and its adapters out of
        // the next test.
        Adivery.instance = null
    }

    @After
    fun tearDown() {
        // Paired with the new server from setUp, so each test's server is stopped before the next
        // one starts.
        server.stop()
    }

    /**
     * Runs the given initializer, blocks until the IRONSOURCE adapter exists, and only then builds
     * the activity. That order means ad calls made with the returned activity never race
     * initialization.
     */
    private fun start(init: () -> Unit): Activity {
        // With the action unbindable, no advertising id service answers while these tests run.
        shadowOf(app).declareActionUnbindable(adIdAction)
        init()
        server.waitFor { Adivery.getInstance().findAdapter("IRONSOURCE") != null }
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // when a full-screen ad is shown over it.
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The Unity Ads stand-in shows its ad over the activity: a tap on it clicks, its buttons close or skip it. */
    private fun closeUnityAd(activity: Activity, click: Boolean, skip: Boolean = false) {
        // The ad is added to the content view asynchronously, so clicks wait until at least one
        // child is there.
        server.waitFor { activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount > 0 }
        val ad = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        if (click) ad.performClick()
        // Child 0 closes the ad and child 1 skips it. The optional click on the ad itself comes
        // first, so a click is always reported before the close.
        ad.getChildAt(if (skip) 1 else 0).performClick()
    }

    @Test
    fun eachNetworkLoadsAndShowsEachFormatAndAFailingOneHandsOverToTheNext() {
        val activity = start { Adivery.initialize(app, "app-1") }
        val events = AdiverySdkTest.Events()
        Adivery.addListener(events)
        val sdk = Adivery.getInstance()
        // Membership in this list picks both the preload call and the expected close event:
        // rewarded closes carry the reward flag, for example "closed unity-rewarded true", and
        // interstitial closes carry none.
        val rewarded = listOf("mintegral-rewarded", "unity-rewarded", "chartboost-rewarded", "ironsource-rewarded", "mediation-failover")
        // Each placement is loaded, shown and closed before the next starts, so one placement's
        // events are never taken for another's.
        for (placement in rewarded + listOf("unity-interstitial", "ironsource-interstitial")) {
            if (placement in rewarded) sdk.preloadRewarded(activity, placement) else sdk.preloadInterstitial(activity, placement)
            server.waitFor { "loaded $placement" in events.seen }
            assertTrue(Adivery.isAdReady(placement))
            Adivery.showAd(placement)
            // Only the unity placements put views into the activity that need a click to close;
            // the other networks close without one here.
            if (placement.startsWith("unity")) closeUnityAd(activity, click = false)
            server.waitFor { (if (placement in rewarded) "closed $placement true" else "closed $placement") in events.seen }
        }
        // The Unity Ads stand-in refuses the empty placement id, so the failover placement's Unity network reports no fill.
        server.waitFor { server.paths("/track/unity-failover-no-fill").isNotEmpty() }
        // Exactly one complete call per network means each rewarded show was reported as completed
        // once, with no repeats.
        server.waitFor { listOf("mintegral", "unity", "chartboost").all { server.paths("/track/$it-complete").size == 1 } }
        assertEquals(1, server.paths("/track/chartboost-impression").size)
        // A skipped Unity Ads show is not rewarded.
        server.waitFor { Adivery.isAdReady("unity-rewarded") }
        Adivery.showAd("unity-rewarded")
        closeUnityAd(activity, click = false, skip = true)
        server.waitFor { "closed unity-rewarded false" in events.seen }

        // The banner is the activity's whole content, and its listener records only loads and
        // clicks.
        val banner = BannerAdView(activity)
        activity.setContentView(banner)
        val heard = CopyOnWriteArrayList<String>()
        banner.setPlacementId("unity-banner")
        banner.setBannerAdListener(object : AdListener() {
            override fun onAdLoaded() { heard.add("loaded") }
            override fun onAdClicked() { heard.add("clicked") }
        })
        banner.loadAd()
        // A child appears once the network's BannerView has been put into the banner.
        server.waitFor { banner.childCount > 0 }
        (banner.getChildAt(0) as BannerView).performClick()
        // An exact list checks both the order and that nothing was loaded or clicked twice.
        assertEquals(listOf("loaded", "clicked"), heard)
    }

    @Test
    fun aNetworkThatFailsToShowHandsTheShowToTheNextReadyOne() {
        shadowOf(app).declareActionUnbindable(adIdAction)
        // Unlike start(), no activity is built, so nothing is in the foreground when the ad is
        // shown.
        Adivery.initialize(app, "app-1")
        server.waitFor { Adivery.getInstance().findAdapter("IRONSOURCE") != null }
        val events = AdiverySdkTest.Events()
        Adivery.addListener(events)
        // No activity is in the foreground, so Unity Ads can't show its ad.
        Adivery.prepareAd("mediation-show-failover")
        // A placement counts as ready only when the adapter under key has a placement with that id
        // whose stream can load; a missing placement or stream gives false.
        val ready = { key: String, id: String -> Adivery.getInstance().findAdapter(key)!!.findPlacement(id)?.stream?.canLoad() == true }
        // Both networks of the failover placement must be ready first, so the failed show has
        // somewhere to go.
        server.waitFor { ready("UNITYADS", "unity-show-failover") && ready("MINTEGRAL", "mb-show-failover") }
        Adivery.showAd("mediation-show-failover")
        // The rewarded close comes from the second network after the first could not show.
        server.waitFor { "closed mediation-show-failover true" in events.seen }
        server.waitFor { server.paths("/track/mintegral-show-failover").isNotEmpty() }
        // The unity placement is no longer ready after its failed attempt.
        assertFalse(ready("UNITYADS", "unity-show-failover"))
        // With no other network ready, a failed show ends with its log.
        Adivery.getInstance().preloadInterstitial(app, "unity-interstitial")
        server.waitFor { "loaded unity-interstitial" in events.seen }
        Adivery.showAd("unity-interstitial")
        // The failed show ends with an event whose text starts with "log unity-interstitial"
        // instead of a close.
        server.waitFor { events.seen.any { it.startsWith("log unity-interstitial") } }
    }

    @Test
    fun unityBridgeReachesTheSdkAndItsCallbacksHearTheEvents() {
        // Same startup as the other tests, but through the Unity bridge's configure instead of
        // Adivery.initialize.
        val activity = start { AdiveryUnity.configure(app, "app-1") }
        val heard = CopyOnWriteArrayList<String>()
        // Set before the first request, so the user id is in the /ads body that is checked below.
        AdiveryUnity.setUserId("user-7")
        AdiveryUnity.setFullScreenAdCallback(object : FullScreenAdCallback {
            override fun onError(code: String, message: String) { heard.add("error $code $message") }
            override fun onInterstitialAdLoaded(placement: String) { heard.add("loaded $placement") }
            override fun onInterstitialAdShown(placement: String) { heard.add("shown $placement") }
            override fun onInterstitialAdClicked(placement: String) { heard.add("clicked $placement") }
            override fun onInterstitialAdClosed(placement: String) { heard.add("closed $placement") }
            override fun onRewardedAdLoaded(placement: String) { heard.add("loaded $placement") }
            override fun onRewardedAdShown(placement: String) { heard.add("shown $placement") }
            override fun onRewardedAdClicked(placement: String) { heard.add("clicked $placement") }
            override fun onRewardedAdClosed(placement: String, rewarded: Boolean) { heard.add("closed $placement $rewarded") }
        })
        AdiveryUnity.prepareInterstitialAd(activity, "unity-interstitial")
        server.waitFor { "loaded unity-interstitial" in heard }
        assertTrue(AdiveryUnity.isLoaded("unity-interstitial"))
        // Only the most recent /ads request is read, which is the one made for this preload.
        assertEquals("user-7", JSONObject(server.calls.last { it.path == "/ads" }.body).getString("user_id"))
        AdiveryUnity.showAd("unity-interstitial")
        // With click = true the ad itself is clicked before the close, giving loaded, shown,
        // clicked, closed.
        closeUnityAd(activity, click = true)
        server.waitFor { "closed unity-interstitial" in heard }
        // The exact list also shows that no error and no repeated event was reported.
        assertEquals(listOf("loaded", "shown", "clicked", "closed").map { "$it unity-interstitial" }, heard)
        AdiveryUnity.prepareRewardedAd(activity, "chartboost-rewarded")
        AdiveryUnity.prepareRewardedAd(activity, "empty")
        // The "empty" placement gets no fill, and the error callback puts its code and message
        // into the recorded string.
        server.waitFor { "loaded chartboost-rewarded" in heard && "error empty No Ad found to show" in heard }
        AdiveryUnity.showAd("chartboost-rewarded")
        server.waitFor { "closed chartboost-rewarded true" in heard }
        assertTrue("shown chartboost-rewarded" in heard)

        // One class serves both callback kinds; the name prefixes every entry, so the four
        // requests below can be told apart.
        class Small(val name: String) : BannerCallback, NativeCallback {
            override fun onError(code: String) { heard.add("$name error $code") }
            override fun onAdLoaded() { heard.add("$name loaded") }
            override fun onAdShown() { heard.add("$name shown") }
            override fun onAdClicked() { heard.add("$name clicked") }
        }
        AdiveryUnity.showBannerAd(activity, "unity-banner", Small("banner"))
        AdiveryUnity.showBannerAd(activity, "empty", Small("no banner"))
        AdiveryUnity.requestNativeAd(activity, "native", Small("native"))
        AdiveryUnity.requestNativeAd(activity, "empty", Small("no native"))
        // Matched by prefix because error entries carry a code after the name.
        server.waitFor { listOf("banner loaded", "no banner error", "native loaded", "no native error").all { e -> heard.any { it.startsWith(e) } } }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The content view may hold several BannerAdViews; the loaded one is the first with a
        // child.
        val bannerView = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<BannerAdView>()
            .first { it.childCount > 0 }
        (bannerView.getChildAt(0) as BannerView).performClick()
        assertTrue("banner clicked" in heard)

        // With logging off, logInfo writes nothing under the Adivery tag, and after it is turned
        // back on it writes again.
        AdiveryUnity.setLoggingEnabled(false)
        // Earlier output is cleared, so only this call's log can be found.
        ShadowLog.clear()
        AdLogger.logInfo("not logged")
        assertTrue(ShadowLog.getLogsForTag("Adivery").isEmpty())
        AdiveryUnity.setLoggingEnabled(true)
        AdLogger.logInfo("logged")
        assertFalse(ShadowLog.getLogsForTag("Adivery").isEmpty())
    }

    @Test
    fun locationJobSavesTheLastLocationAndTheInstallationSendsItWithTheAdvertisingId() {
        // A GPS fix at latitude 35.7 and longitude 51.4 becomes the device's last known location.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.7; longitude = 51.4 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // The job that start() schedules keeps the last known location.
        Robolectric.setupService(LocationJobService::class.java).onStartJob(null)
        // The saved location is read back exactly, with a delta of 0.
        assertEquals(51.4, SdkUtils.getSavedLocation(app)!!.longitude, 0.0)

        // A bound stand-in of the advertising id service answers the binder calls.
        val descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        // The binder checks the interface descriptor and writes the no-exception header.
        // Transaction code 1 gets the id string and any other code gets a zero int.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(descriptor)
                reply!!.writeNoException()
                if (code == 1) reply.writeString("ad-id-1") else reply.writeInt(0)
                return true
            }
        }
        // Binding the action aimed at that package now connects to this binder instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(adIdAction).setPackage("com.google.android.gms"), ComponentName("com.google.android.gms", "AdIdService"), service)
        Adivery.initialize(app, "app-1")
        // Initialization must have scheduled job 1001 to run LocationJobService.
        val job = shadowOf(app.getSystemService(JobScheduler::class.java)).getPendingJob(1001)
        assertEquals(LocationJobService::class.java.name, job.service.className)
        // The installation request carries both the id from the binder and the location saved by
        // the job.
        server.waitFor { server.calls.any { it.path == "/installation" } }
        val body = JSONObject(server.calls.first { it.path == "/installation" }.body)
        assertEquals("ad-id-1", body.getString("advertising_id"))
        assertEquals(35.7, body.getJSONObject("location").getDouble("lat"), 0.0)
    }
}
