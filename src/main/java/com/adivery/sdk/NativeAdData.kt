/*
 * Holds nullable native-ad content, including an optional Google NativeAd, for subclasses that
 * implement show.
 */
package com.adivery.sdk

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.nativead.NativeAd

abstract class NativeAdData : AdDataBase() {
    var body: String? = null
    var coverImage: Drawable? = null
    var icon: Drawable? = null
    var advertiser: String? = null
    var title: String? = null
    var callToAction: String? = null
    var nativeAd: NativeAd? = null

    open abstract fun show()
}
