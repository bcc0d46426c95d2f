/*
 * A FrameLayout that requests a banner for its placement and size through Adivery.requestBannerAd
 * and receives the outcome on callback. A rendered ad replaces any earlier child in a posted call,
 * and the AdListener then hears onAdLoaded. Failures and clicks go to the same listener. The size
 * already defaults to BANNER, so only the placement must be set before loadAd.
 */
package com.adivery.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A null context throws NullPointerException at construction.
 */
open class BannerAdViewBase(context: Context?) :
    FrameLayout(context!!) {

    private var loading = false
    private var hasError = false
    /**
     * Null until setBannerAdListener is called; until then events are dropped.
     */
    private var listener: AdListener? = null

    /**
     * Public and replaceable; loadAd passes whichever object this holds at call time.
     */
    var callback: AdListenerAdapter = object : AdListenerAdapter() {
        override fun onAdRendered(adView: View) {
            loading = true
            hasError = false
            // The ad view is attached through post, so it is added on the view's UI thread
            // whatever thread the callback came from.
            setAdView(adView)
            // Runs before the posted attach, so inside onAdLoaded the new view may not be a child
            // yet.
            notifyLoaded()
        }

        override fun onAdLoadFailed(reason: String) {
            notifyError(reason)
            hasError = false
        }

        override fun onAdShowFailed(reason: String) {
            notifyError(reason)
            hasError = false
        }

        override fun onAdClicked() {
            // Network clicks reach the listener through callOnClick.
            callOnClick()
        }
    }

    private var placementId: String? = null

    private var bannerSize: AdSize? = null

    /**
     * Sets whether to retry if failed to load ad.
     */
    open var retryOnError: Boolean = true

    init {
        // Without attributes, the size defaults to BANNER and the placement id stays unset until
        // setPlacementId is called.
        applyAttributes(null)
    }

    /**
     * Replaces any earlier listener; only one listener hears the events.
     */
    open fun setBannerAdListener(listener: AdListener) {
        this.listener = listener
    }

    /**
     * Defines the size of the banner ad.
     */
    open fun setBannerSize(bannerSize: AdSize) {
        this.bannerSize = bannerSize
    }

    open fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    private fun setAdView(adView: View) {
        post {
            showView(adView)
        }
    }

    /**
     * Makes [AdSize.BANNER] the banner size.
     */
    fun useDefaultSize() {
        bannerSize = AdSize.BANNER
    }

    /**
     * super is not called, so listeners set with setOnClickListener are not reached through this
     * path.
     */
    override fun callOnClick(): Boolean {
        listener?.onAdClicked()
        // Always reports the click as not handled.
        return false
    }

    /**
     * Requests a banner ad for the set placement and size; does nothing while either is unset.
     */
    open fun loadAd() {
        // For example, a view built with this constructor and never given a placement does nothing
        // here, since the size is already BANNER.
        val placementId = this.placementId ?: return
        val bannerSize = this.bannerSize ?: return
        // retryOnError is read when the request is made, so later changes do not affect requests
        // already sent.
        Adivery.requestBannerAd(context, placementId, bannerSize, callback, retryOnError)
    }

    private fun notifyLoaded() {
        listener?.onAdLoaded()
    }

    private fun notifyError(reason: String) {
        listener?.onError(reason)
    }

    private fun showView(view: View) {
        // Any earlier ad view is removed, so only one ad view is shown at a time.
        removeAllViews()
        addView(view)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        if (attrs == null) {
            // This constructor always passes null, so only this branch runs from it.
            useDefaultSize()
            return
        }
        val customAdStyle = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AdiveryBannerAdView, 0, 0
        )
        val adStyle = context.theme.obtainStyledAttributes(
            attrs, R.styleable.Ad, 0, 0
        )

        try {
            // A missing banner_size attribute reads as 0, which maps to BANNER.
            bannerSize = toBannerSize(
                customAdStyle.getInteger(
                    R.styleable.AdiveryBannerAdView_banner_size, 0
                )
            )
            // Null when the attribute is absent, which leaves loadAd doing nothing.
            placementId = adStyle.getString(R.styleable.Ad_placement_id)
        } finally {
            // Both styled-attribute arrays are recycled even if parsing throws.
            customAdStyle.recycle()
            adStyle.recycle()
        }
    }

    /**
     * Maps the attribute values 0 to 3 to sizes. Any other value throws SdkException.
     */
    private fun toBannerSize(type: Int): AdSize {
        return when (type) {
            0 -> AdSize.BANNER
            1 -> AdSize.LARGE_BANNER
            2 -> AdSize.MEDIUM_RECTANGLE
            3 -> AdSize.SMART_BANNER
            else -> throw SdkException("banner type is invalid")
        }
    }

    companion object
}
