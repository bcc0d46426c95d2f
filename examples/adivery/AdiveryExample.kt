/*
 * Runs the ad SDK end to end in a Robolectric test against a local AdServer. The steps run in
 * order: initialize, banner, interstitial, rewarded and native ads, then a mediated rewarded load
 * and show through the Unity bridge. Each step ends in waitFor, which prints the outcome and the
 * events heard since the previous step. The AdEventListener is added right after initialize, so
 * later load and close checks can see its events. Full-screen ads go through showFullScreen, which
 * builds the activity the SDK asked to start.
 */
package com.adivery.example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.VideoView
import com.adivery.sdk.AdEventListener
import com.adivery.sdk.AdListener
import com.adivery.sdk.AdSize
import com.adivery.sdk.Adivery
import com.adivery.sdk.AdiveryNativeAd
import com.adivery.sdk.BannerAdView
import com.adivery.sdk.R
import com.adivery.sdk.SimpleAdListener
import com.adivery.sdk.networks.adivery.AdActivity
import com.adivery.sdk.networks.adivery.AdSandbox
import com.adivery.sdk.plugins.unity.AdiveryUnity
import com.adivery.stub.AdServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The ad SDK in a host app against the ad server stand-in: initialize, then a banner, an
 * interstitial, a rewarded video and a native ad, then Unity's part through the bridge with a
 * placement that a mediation network serves, printing what each step gives.
 */
@RunWith(RobolectricTestRunner::class)
class AdiveryExample {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the listeners and cleared by every waitFor, so each step prints only its own
     * events.
     */
    private val heard = mutableListOf<String>()

    private fun waitFor(step: String, condition: () -> Boolean) {
        // A ten-second deadline; when it passes, the step prints "timed out" and the test goes on
        // instead of failing.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs work queued on the main looper so callbacks posted there fire, then sleeps so
            // background threads can advance.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("$step: ${if (condition()) "ok" else "timed out"} $heard")
        heard.clear()
    }

    private fun showFullScreen(placement: String, finish: (Activity) -> Unit) {
        Adivery.showAd(placement)
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent and brought to resumed.
        val screen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        finish(screen.get())
        screen.pause().stop().destroy()
    }

    @Test
    fun run() {
        val server = AdServer().start()
        // Binding to the advertising-id service action is refused, so that lookup gets a failed
        // bind instead of a service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        Adivery.initialize(app, "example-app")
        Adivery.addListener(object : AdEventListener() {
            override fun onInterstitialAdLoaded(placement: String) { heard.add("loaded $placement") }
            override fun onInterstitialAdShown(placement: String) { heard.add("shown $placement") }
            override fun onInterstitialAdClosed(placement: String) { heard.add("closed $placement") }
            override fun onRewardedAdLoaded(placement: String) { heard.add("loaded $placement") }
            override fun onRewardedAdClosed(placement: String, rewarded: Boolean) { heard.add("closed $placement, rewarded: $rewarded") }
        })
        // Initialization counts as done once the server has received an /installation request.
        waitFor("initialize") { server.paths("/installation").isNotEmpty() }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = BannerAdView(host)
        host.setContentView(banner)
        banner.setPlacementId("banner")
        banner.setBannerSize(AdSize.BANNER)
        banner.setBannerAdListener(object : AdListener() {
            override fun onAdLoaded() { heard.add("banner loaded") }
            override fun onError(message: String) { heard.add("banner error: $message") }
            override fun onAdClicked() { heard.add("banner clicked") }
        })
        banner.loadAd()
        // The ad view is attached in a posted call, so a child showing up means the banner was
        // shown, not only loaded.
        waitFor("banner") { banner.childCount > 0 }

        Adivery.loadAd("interstitial")
        waitFor("interstitial load") { Adivery.isAdReady("interstitial") && "loaded interstitial" in heard }
        showFullScreen("interstitial") { activity ->
            val sandbox = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as AdSandbox
            // Robolectric's WebView renders nothing and never calls its client, so page-finished
            // is fired by hand with the last loaded URL.
            shadowOf(sandbox).webViewClient.onPageFinished(sandbox, shadowOf(sandbox).lastLoadedUrl)
            activity.onBackPressed()
        }
        waitFor("interstitial show") { "closed interstitial" in heard }

        Adivery.prepareAd("rewarded")
        waitFor("rewarded load") { Adivery.isAdReady("rewarded") && "loaded rewarded" in heard }
        // Ends the video by calling the player's completion listener directly, passing no
        // MediaPlayer.
        showFullScreen("rewarded") { activity ->
            shadowOf(activity.findViewById<VideoView>(R.id.adivery_video_player)!!).onCompletionListener.onCompletion(null)
        }
        // Matched by prefix because the close message also carries the rewarded flag.
        waitFor("rewarded show") { heard.any { it.startsWith("closed rewarded") } }

        var native: AdiveryNativeAd? = null
        Adivery.requestInterstitialAd(app, "native", object : SimpleAdListener() {
            override fun onAdLoaded(ad: AdiveryNativeAd) { native = ad }
        })
        waitFor("native") { native != null }
        native?.let {
            println("native ad: ${it.getHeadline()} / ${it.getDescription()} / ${it.getAdvertiser()} / ${it.getCallToAction()}")
            it.recordImpression()
            it.performClick()
        }
        waitFor("native impression and click") { server.paths("/track/native-click").isNotEmpty() }

        // Unity's C# side calls the bridge; this placement is served by a mediation network (the
        // Chartboost stand-in).
        AdiveryUnity.setUserId("example-user")
        AdiveryUnity.prepareRewardedAd(host, "chartboost-rewarded")
        // Waits until the bridge's loaded check and the shared listener's event both agree before
        // the ad is shown.
        waitFor("unity bridge: mediated rewarded load") { AdiveryUnity.isLoaded("chartboost-rewarded") && "loaded chartboost-rewarded" in heard }
        AdiveryUnity.showAd("chartboost-rewarded")
        waitFor("unity bridge: mediated rewarded show") { heard.any { it.startsWith("closed chartboost-rewarded") } }
        println("tracking calls the server kept: ${server.paths("/track/")}")
    }
}
