/*
 * End-to-end Robolectric tests of the SDK against a local stub ad server. Each test starts its own
 * server, resets and reinitializes the SDK, and waits until the built-in network's adapter is
 * registered. It then drives public SDK calls and the ad activity's views directly, advancing the
 * main looper through waitFor and checking both the callbacks heard and the request paths the
 * server recorded. Helpers open the ad activity from the last started intent, find the sandbox
 * WebView, fake a user click, and take a full-screen ad through to its close.
 */
package com.adivery.sdk

import android.app.Activity
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.VideoView
import com.adivery.sdk.networks.adivery.AdActivity
import com.adivery.sdk.networks.adivery.AdSandbox
import com.adivery.stub.AdServer
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AdiverySdkTest {
    private lateinit var server: AdServer
    /**
     * Read afresh on each access, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Records every full-screen event as "<event> <placement>". */
    class Events : AdEventListener() {
        val seen = CopyOnWriteArrayList<String>()
        override fun onInterstitialAdLoaded(placement: String) { seen.add("loaded $placement") }
        override fun onInterstitialAdShown(placement: String) { seen.add("shown $placement") }
        override fun onInterstitialAdClicked(placement: String) { seen.add("clicked $placement") }
        override fun onInterstitialAdClosed(placement: String) { seen.add("closed $placement") }
        override fun onRewardedAdLoaded(placement: String) { seen.add("loaded $placement") }
        override fun onRewardedAdClicked(placement: String) { seen.add("clicked $placement") }
        // Only rewarded closes carry the reward flag, so those entries end in true or false.
        override fun onRewardedAdClosed(placement: String, rewarded: Boolean) { seen.add("closed $placement $rewarded") }
        // Records messages the SDK logs for a placement, such as the impression-cap refusal.
        override fun log(placement: String, message: String) { seen.add("log $placement $message") }
    }

    /**
     * Each test has its own server, left running: tracking calls that a test leaves behind must
     * not fail and hold the shared tracking queue in its backoff.
     */
    @Before
    fun setUp() {
        server = AdServer().start()
        // Makes binds to the advertising id service's start action fail, as on a device without
        // that service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        AdLogger.setEnabled(false)
        // Clears the singleton so that initialize builds a new instance.
        Adivery.instance = null
        Adivery.initialize(app, "app-1")
        // Initialization completes asynchronously, so each test starts only once the built-in
        // network's adapter appears.
        server.waitFor { Adivery.getInstance().findAdapter("ADIVERY") != null }
    }

    private fun openAdActivity(): ActivityController<AdActivity> {
        // Takes the intent that the show call started, which Robolectric records but doesn't
        // launch.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component!!.className)
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup()
    }

    /**
     * The sandbox is the first child of the activity's content view.
     */
    private fun sandboxOf(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as AdSandbox

    private fun click(sandbox: AdSandbox) {
        // Fakes a main-frame navigation with a user gesture to a landing page, which the sandbox's
        // client reports as a click.
        shadowOf(sandbox).webViewClient.shouldOverrideUrlLoading(sandbox, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://shop.example/landing")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    private fun showInterstitial(placement: String, clicked: Boolean) {
        Adivery.showAd(placement)
        val screen = openAdActivity()
        val sandbox = sandboxOf(screen.get())
        // Finishes the sandbox's page load by hand, because no real page loads under Robolectric.
        shadowOf(sandbox).webViewClient.onPageFinished(sandbox, shadowOf(sandbox).lastLoadedUrl)
        if (clicked) click(sandbox)
        // Back closes the ad, which finishes the activity.
        screen.get().onBackPressed()
        assertTrue(screen.get().isFinishing)
        // Runs the rest of the lifecycle so the SDK sees the ad screen torn down.
        screen.pause().stop().destroy()
    }

    private fun loadNative(placement: String): AdiveryNativeAd {
        val loaded = CopyOnWriteArrayList<AdiveryNativeAd>()
        Adivery.requestInterstitialAd(app, placement, object : SimpleAdListener() {
            // The ad arrives through this listener's native onAdLoaded overload.
            override fun onAdLoaded(ad: AdiveryNativeAd) { loaded.add(ad) }
        })
        server.waitFor { loaded.isNotEmpty() }
        // The first ad delivered; waitFor guarantees there is at least one.
        return loaded[0]
    }

    @Test
    fun initializeRegistersTheAdiveryNetworkWithTheInstallationParams() {
        // The installation call carries, in its JSON body, the app id passed to initialize.
        assertEquals("app-1", JSONObject(server.calls.first { it.path == "/installation" }.body).getString("app_id"))
        // The network's VAST URL is built from the server's base.
        assertEquals("${server.base}/vast", (Adivery.getInstance().findAdapter("ADIVERY") as AdiveryNetwork).vastUrl)
        // The server's test mode turned logging on; setTestMode turns it off again.
        server.waitFor { ShadowLog.getLogsForTag("Adivery").isNotEmpty() }
        Adivery.setTestMode(false)
        ShadowLog.clear()
        // With logging off, even an info message leaves no log entry.
        AdLogger.logInfo("not logged")
        assertTrue(ShadowLog.getLogsForTag("Adivery").isEmpty())
    }

    @Test
    fun bannerRendersTheCachedBundleAndReportsAPlacementWithoutAds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = BannerAdView(activity)
        activity.setContentView(banner)
        val heard = CopyOnWriteArrayList<String>()
        banner.setPlacementId("banner")
        banner.setBannerSize(AdSize.BANNER)
        banner.setBannerAdListener(object : AdListener() {
            override fun onAdLoaded() { heard.add("loaded") }
            override fun onError(message: String) { heard.add(message) }
            override fun onAdClicked() { heard.add("clicked") }
        })
        banner.loadAd()
        server.waitFor { banner.childCount > 0 }
        val sandbox = (banner.getChildAt(0) as ViewGroup).getChildAt(0) as AdSandbox
        // The sandbox loads the page by its server URL, while the page and its icon are also
        // written to the file cache.
        assertEquals("${server.base}/files/ad.html", shadowOf(sandbox).lastLoadedUrl)
        assertNotNull(FileCache.getCachedPath("${server.base}/files/ad.html"))
        assertNotNull(FileCache.getCachedPath("${server.base}/files/icon.png"))
        click(sandbox)
        server.waitFor { "clicked" in heard }
        // Only loaded and clicked reach the listener; no error was heard.
        assertEquals(listOf("loaded", "clicked"), heard)

        Adivery.requestBannerAd(app, "empty", AdSize.BANNER, object : AdListenerAdapter() {
            override fun onAdLoadFailed(reason: String) { heard.add("failed $reason") }
        }, false)
        server.waitFor { heard.any { it.startsWith("failed") } }
        // A placement with no ads fails with a no-ad message.
        assertEquals("failed No Ad found to show", heard.last())
        // A placement that the server refuses ends with its reason, without retries.
        Adivery.requestBannerAd(app, "missing", AdSize.BANNER, object : AdListenerAdapter() {
            override fun onAdLoadFailed(reason: String) { heard.add("refused $reason") }
        }, true)
        server.waitFor { heard.any { it.startsWith("refused") } }
        assertEquals("refused Placement not found", heard.last())
    }

    @Test
    fun interstitialLoadsShowsAndReportsShownClickedAndClosed() {
        val events = Events()
        Adivery.addListener(events)
        Adivery.loadAd("interstitial")
        server.waitFor { "loaded interstitial" in events.seen }
        // isAdReady is true once the load callback has fired.
        assertTrue(Adivery.isAdReady("interstitial"))
        showInterstitial("interstitial", clicked = true)
        server.waitFor { "closed interstitial" in events.seen }
        // The events arrive in the order loaded, shown, clicked, closed; take(4) ignores any later
        // entries.
        assertEquals(listOf("loaded", "shown", "clicked", "closed").map { "$it interstitial" }, events.seen.take(4))
        server.waitFor { server.paths("/track/interstitial-click").isNotEmpty() }
        // Showing once sends exactly one impression tracking call.
        assertEquals(1, server.paths("/track/interstitial-impression").size)
    }

    @Test
    fun rewardedVideoPlaysAndItsCloseReportsTheReward() {
        val events = Events()
        Adivery.addListener(events)
        // prepareAd loads the rewarded ad, whose video is kept in the file cache.
        Adivery.prepareAd("rewarded")
        server.waitFor { "loaded rewarded" in events.seen }
        assertTrue(Adivery.isAdReady("rewarded"))
        Adivery.showAd("rewarded")
        val screen = openAdActivity()
        val video = screen.get().findViewById<VideoView>(R.id.adivery_video_player)!!
        // The player plays the cached copy of the video, not the server URL.
        assertEquals(FileCache.getCachedPath("${server.base}/files/video.mp4"), shadowOf(video).videoPath)
        // Each prepare, as after a resume, asks for the same audio focus, which the ad's end gives back.
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        // Robolectric's media player needs media info for the path: here a 30-second clip with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(video).videoPath), ShadowMediaPlayer.MediaInfo(30_000, 0))
        val prepare = { shadowOf(video).onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(shadowOf(video).videoPath); prepare() }) }
        prepare()
        val focus = audio.lastAudioFocusRequest.audioFocusRequest
        prepare()
        // The second prepare reuses the first focus request instead of building a new one.
        assertSame(focus, audio.lastAudioFocusRequest.audioFocusRequest)
        screen.get().findViewById<View>(R.id.adivery_video_action_button)!!.performClick()
        // The action button opens the ad's target in a new activity.
        assertEquals("https://shop.example/rewarded", shadowOf(app).nextStartedActivity.dataString)
        // Completion earns the reward and closes the ad screen.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // Destroying the screen abandons that same focus request.
        assertSame(focus, audio.lastAbandonedAudioFocusRequest)
        server.waitFor { "closed rewarded true" in events.seen }
        // Events records no rewarded shown callback, so the list runs loaded, clicked, then closed
        // with the reward.
        assertEquals(listOf("loaded rewarded", "clicked rewarded", "closed rewarded true"), events.seen.take(3))
        // Both the reward and the completion tracking calls must reach the server.
        server.waitFor { server.paths("/track/rewarded-reward").isNotEmpty() && server.paths("/track/rewarded-complete").isNotEmpty() }
    }

    @Test
    fun nativeAdHandsItsAssetsAndTracksImpressionAndClick() {
        val ad = loadNative("native")
        assertEquals("Stand-in headline", ad.getHeadline())
        assertEquals("Stand-in description", ad.getDescription())
        assertEquals("Shop", ad.getAdvertiser())
        assertEquals("Open", ad.getCallToAction())
        assertNotNull(ad.getIcon())
        assertNotNull(ad.getImage())
        // The impression and the click each fire their own tracking call, and the click also opens
        // the target.
        ad.recordImpression()
        ad.performClick()
        assertEquals("https://shop.example/native", shadowOf(app).nextStartedActivity.dataString)
        server.waitFor { server.paths("/track/native-impression").isNotEmpty() && server.paths("/track/native-click").isNotEmpty() }
    }

    @Test
    fun showPastTheImpressionCapIsRefused() {
        val events = Events()
        Adivery.addListener(events)
        Adivery.loadAd("capped")
        server.waitFor { "loaded capped" in events.seen }
        showInterstitial("capped", clicked = false)
        // After the close the next ad loads, but the cap of one impression is reached.
        server.waitFor { events.seen.count { it == "loaded capped" } == 2 }
        // The refusal surfaces only as a log message to the listener.
        Adivery.showAd("capped")
        server.waitFor { "log capped Impression Cap exceeded." in events.seen }
        // No ad activity was started for the refused show.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun listenersHearAllPlacementsOrTheirOwnUntilRemoved() {
        val all = Events()
        val own = Events()
        val other = Events()
        Adivery.addListener(all)
        // Placement listeners hear only their own placement.
        Adivery.requestAdWithListener("interstitial", own)
        Adivery.requestAdWithListener("rewarded", other)
        Adivery.loadAd("interstitial")
        server.waitFor { "loaded interstitial" in all.seen && "loaded interstitial" in own.seen }
        // The global listener is removed before the show, so its list stops at loaded.
        Adivery.removeListener(all)
        showInterstitial("interstitial", clicked = false)
        server.waitFor { "closed interstitial" in own.seen }
        assertEquals(listOf("loaded interstitial"), all.seen)
        // The rewarded listener heard nothing, because only the interstitial placement ran.
        assertTrue(other.seen.isEmpty())
    }

    @Test
    fun trackingIsSentOnceCookiesReturnAndMediaIsFetchedOnce() {
        val ad = loadNative("native")
        // Recording twice checks that each tracking URL is sent only once.
        repeat(2) {
            ad.recordImpression()
            ad.performClick()
            // The sender marks a URL as sent once its request has finished on the tracking thread.
            server.waitFor {
                server.paths("/track/native-click").isNotEmpty() && server.paths("/track/native-impression").isNotEmpty() &&
                    TrackingUrlSender.dispatcher.activeCount == 0 && TrackingUrlSender.dispatcher.queue.isEmpty()
            }
        }
        // Gives any late duplicate request time to arrive before the paths are counted.
        Thread.sleep(500)
        // Fill, impression and click are each sent once; the paths are sorted because they can
        // arrive in any order.
        assertEquals(listOf("click", "fill", "impression").map { "/track/native-$it" }, server.paths("/track/").sorted())
        // A second load reads the media from the cache.
        val fetched = server.paths("/files/").size
        loadNative("native")
        // The icon was fetched only once across both loads.
        assertEquals(1, server.paths("/files/icon.png").size)
        assertEquals(fetched, server.paths("/files/").size)
        // The cookie set on the installation reply comes back with the later calls.
        val later = server.calls.filter { it.path == "/ads" || it.path.startsWith("/track/") }
        // The failure message lists each call's path and cookie.
        assertTrue(later.map { it.path + " " + it.cookie }.toString(), later.size > 3 && later.all { it.cookie == "visitor=1" })
    }
}

/** Runs the main looper until the condition holds; the ad tests share it. */
internal fun AdServer.waitFor(condition: () -> Boolean) {
    // Gives up after ten seconds of wall-clock time and lists the paths the server saw.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out; server saw ${calls.map { it.path }}" }
        // Runs the main looper's queued tasks, then sleeps 10 ms so the server and SDK threads can
        // progress.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
