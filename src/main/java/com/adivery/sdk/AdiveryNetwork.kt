/*
 * AdiveryNetwork is the adapter for the SDK's own ad network. start reads impression caps and the
 * VAST URL from the adapter's params, and it must run before any loader is used. Each create
 * method returns an anonymous loader that calls AdObject.loadAd with the SDK object's
 * mediaPreloader, which AdiverySdk.start sets. When an ad arrives, the loader builds the result
 * for its format: a banner becomes an AdSandbox inside a FrameLayout, an interstitial or rewarded
 * ad becomes an object whose show starts AdActivity, and a native ad is parsed into NativeAdImpl.
 * fetchAd reuses a response already in hand, or else requests the placement.
 */
package com.adivery.sdk

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import com.adivery.sdk.networks.adivery.AdActivity
import com.adivery.sdk.networks.adivery.AdSandbox
import kotlin.math.floor
import org.json.JSONException
import org.json.JSONObject

internal class AdiveryNetwork : AdNetworkAdapter(
        "ADIVERY", "com.adivery.sdk.Adivery"
) {

    /**
     * Set only by start, so reading it before start has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vastUrl: String

    override fun start() {
        AdLogger.logDebug("adivery initialize called")

        val sdk = adivery
        val impressionCaps = sdk.impressionCaps
        val params = params.optJSONArray("impression_caps")

        if (params != null) {
            // The non-null assertion relies on AdiverySdk.start creating impressionCaps before any
            // adapter is registered.
            impressionCaps!!.load(params)
        } else {
            AdLogger.logInfo("No ImpressionCap found.")
        }

        // getString throws JSONException when vast_url is absent, so a config without it makes
        // start fail after the caps have already loaded.
        vastUrl = this.params.getString("vast_url")
    }

    override fun createBanner(size: AdSize): BaseAdLoaderFactory {
        return object : BaseAdLoaderFactory() {

            override fun load(context: Context, params: JSONObject, callback: AdListenerAdapter) {
                // The ad passed to the lambda is nullable here, but createBannerLayout asserts it
                // is non-null, so a null ad throws there and is not reported through the listener.
                AdObject.loadAd(params, callback, adivery.mediaPreloader!!) {
                    addBannerLayout(context, this@AdiveryNetwork, size, callback, it)
                }
            }
        }
    }

    override fun createStaticInterstitial(): InterstitialAdapter {
        return object : InterstitialAdapter() {

            override fun load(context: Context, params: JSONObject, callback: InterstitialAdCallback) {
                val preloader = adivery.mediaPreloader!!
                AdObject.loadAd(params, callback, preloader) {
                    // The context captured at load time is kept and used later when show launches
                    // AdActivity.
                    notifyAdLoaded(callback, context, it)
                }
            }
        }
    }

    override fun createRewardedInterstitial(): RewardedAdapter {
        return object : RewardedAdapter() {

            override fun load(context: Context, params: JSONObject, callback: RewardedAdCallback) {
                val preloader = adivery.mediaPreloader!!
                AdObject.loadAd(params, callback, preloader) {
                    notifyAdLoaded(callback, context, it)
                }
            }
        }
    }

    override fun createNative(): NativeAdapter {
        return object : NativeAdapter() {

            override fun load(context: Context, params: JSONObject, callback: SimpleAdListener) {
                AdObject.loadAd(params, callback, adivery.mediaPreloader!!) {
                    // A null ad is dropped here without any callback, so the native listener hears
                    // nothing in that case.
                    deliverIfPresent(this@AdiveryNetwork, context, it)
                }
            }
        }
    }

    override fun onTestModeChanged(testMode: Boolean) {
        AdLogger.setEnabled(testMode)
    }

    /**
     * Text fields are fixed when the object is built, but the icon and image are decoded from the
     * file cache again on every getIcon or getImage call, and each returns null if decoding fails.
     */
    private class NativeAdImpl(
            private val headline: String,
            private val description: String,
            private val advertiser: String,
            private val callToAction: String,
            private val network: AdiveryNetwork,
            private val iconPath: String,
            private val imagePath: String,
            private val ad: AdObject<SimpleAdListener>,
            private val context: Context
    ) : AdiveryNativeAd() {

        override fun getAdvertiser() = advertiser

        override fun getCallToAction() = callToAction

        override fun getDescription() = description

        override fun getHeadline() = headline

        override fun getIcon() = loadDrawable(network, iconPath)

        override fun getImage() = loadDrawable(network, imagePath)

        /**
         * The click event is forwarded first, then the landing page is opened, and only then is
         * the listener told, so onAdClicked fires after the page launch has been attempted.
         */
        override fun performClick() {
            ad.events.forwardEvents("click")
            ad.intentLauncher.openLandingPage(context)
            ad.callback.onAdClicked()
        }

        override fun recordImpression() {
            ad.events.forwardEvents("impression")
            ad.callback.onAdShown()
        }
    }

    companion object {
        /**
         * Views must be built on the main thread, so the layout work is posted there whatever
         * thread the load finished on.
         */
        private fun addBannerLayout(context: Context, network: AdiveryNetwork, size: AdSize, listener: AdListenerAdapter, ad: AdObject<*>?) {
            SdkUtils.runOnMainThread { createBannerLayout(context, network, size, ad, listener) }
        }

        private fun createBannerLayout(context: Context, network: AdiveryNetwork, size: AdSize, ad: AdObject<*>?, listener: AdListenerAdapter) {
            val layout = FrameLayout(context)
            // floor drops any fractional pixel, so a size that converts to 137.5 px becomes 137.
            val width = floor(resolveWidth(network, size.width, context)).toInt()
            val height = floor(resolveHeight(network, size.height, context)).toInt()
            // The sandbox gets the application context rather than the caller's context.
            val sandbox = AdSandbox(context.applicationContext, ad!!)
            layout.addView(sandbox, FrameLayout.LayoutParams(width, height))
            listener.onAdRendered(layout)
        }

        private fun deliverIfPresent(network: AdiveryNetwork, context: Context, ad: AdObject<SimpleAdListener>?) {
            if (ad != null) {
                loadAd(network, context, ad)
            }
        }

        private fun loadAd(network: AdiveryNetwork, context: Context, ad: AdObject<SimpleAdListener>) = network.deliverNativeAd(context, ad)

        private fun loadDrawable(network: AdiveryNetwork, path: String) = network.loadImage(path)

        /**
         * Two overloads exist because the rewarded and interstitial callbacks are different types.
         * show never calls onShowFailed.
         */
        private fun notifyAdLoaded(callback: RewardedAdCallback, context: Context, ad: AdObject<*>?) {
            AdLogger.logDebug("calling on ad loaded")
            callback.onAdLoaded(object : AdiveryAdBase() {
                override fun show(onShowFailed: () -> Unit) {
                    AdActivity.start(context, ad)
                }
            })
        }

        private fun notifyAdLoaded(callback: InterstitialAdCallback, context: Context, ad: AdObject<*>?) {
            callback.onAdLoaded(object : AdiveryAdBase() {
                override fun show(onShowFailed: () -> Unit) {
                    AdActivity.start(context, ad)
                }
            })
        }

        /**
         * Lets fetchAd hand back an existing response through AdFuture.supplyAsync.
         */
        private fun passThrough(response: AdResponse) = response

        private fun resolveHeight(network: AdiveryNetwork, height: Int, context: Context) = network.toHeightPx(height, context)

        private fun resolveWidth(network: AdiveryNetwork, width: Int, context: Context) = network.toWidthPx(width, context)
    }

    /**
     * Converts the height from bannerHeightDp into pixels for the current screen.
     */
    fun defaultHeightPx(context: Context) = SdkUtils.dpToPx(bannerHeightDp(context).toFloat(), context)

    /**
     * Only a JSONException from parsing is turned into onAdLoadFailed("Internal error."). When
     * ad.children is null, the children list of the result is also null.
     */
    private fun deliverNativeAd(context: Context, ad: AdObject<SimpleAdListener>) {
        try {
            val adiveryNativeAd = parseNativeAd(context, ad)
            adiveryNativeAd.children = ad.children?.mapTo(arrayListOf()) {
                parseNativeAd(context, it!!)
            }
            ad.callback.onAdLoaded(adiveryNativeAd)
        } catch (e: JSONException) {
            AdLogger.logWtf("Failed to parse ad object", e)
            ad.callback.onAdLoadFailed("Internal error.")
        }
    }

    /**
     * Returns null both when FileCache has no stream for the path and when decoding throws. `use`
     * closes the stream in either case.
     */
    private fun loadImage(path: String?): Drawable? {
        return try {
            FileCache.getStream(path)?.use { BitmapDrawable.createFromStream(it, null) }
        } catch (e: Exception) {
            val message = String.format("Failed to load image asset from path %s", path)
            AdLogger.logWtf(message, e)
            null
        }
    }

    /**
     * headline and call_to_action are required, because getString throws JSONException.
     * description, advertiser, icon and image use optString and never throw.
     */
    fun parseNativeAd(context: Context, ad: AdObject<SimpleAdListener>): AdiveryNativeAd {
        val config = ad.config
        val headline = config.getString("headline")
        val callToAction = config.getString("call_to_action")
        val description = config.optString("description")
        val advertiser = config.optString("advertiser")
        val mediaUrls = ad.mediaUrls
        val iconPath = mediaUrls.optString("icon")
        val imagePath = mediaUrls.optString("image")
        return NativeAdImpl(
                headline,
                description,
                advertiser,
                callToAction,
                this,
                iconPath,
                imagePath,
                ad, context
        )
    }

    fun screenWidthPx(context: Context) = context.resources.displayMetrics.widthPixels

    /**
     * The screen height in dp is truncated to an Int before it is compared. At 1920 px and density
     * 2.0 it is 960, which gives 90. At 1280 px and density 2.0 it is 640, which gives 50. Exactly
     * 720 also gives 50.
     */
    fun bannerHeightDp(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        val dpHeight = (displayMetrics.heightPixels / displayMetrics.density).toInt()
        return if (dpHeight > 720) 90 else 50
    }

    // -1 stands for the full screen width
    private fun toWidthPx(value: Int, context: Context) = if (value == -1) screenWidthPx(context).toFloat() else SdkUtils.dpToPx(value.toFloat(), context)

    // -2 stands for the default banner height for this screen
    private fun toHeightPx(value: Int, context: Context) = if (value == -2) defaultHeightPx(context) else SdkUtils.dpToPx(value.toFloat(), context)

    /**
     * A response already in hand skips the placement request and is returned as-is.
     */
    override fun fetchAd(context: Context, adivery: AdiverySdk, placementId: String, placementType: String, response: AdResponse?, count: Int): AdFuture<AdResponse?> =
            response?.let { AdFuture.supplyAsync { passThrough(it) } }
                    ?: AppInitializer.loadPlacementAsync(context, adivery, placementId, placementType, count)

    /**
     * The SDK placement id is used unchanged, and the network config is ignored.
     */
    override fun resolveNetworkPlacement(placementId: String, network: NetworkConfig) = placementId
}
