// A plain stand-in for the Google Mobile Ads SDK.
package com.google.android.gms.ads;

public interface MediaContent {
}
