// A plain stand-in for the Google Mobile Ads SDK.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
