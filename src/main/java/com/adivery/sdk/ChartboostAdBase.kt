/*
 * Tags loaded ads with the network key CHARTBOOST for adapter key matching.
 */
package com.adivery.sdk

internal abstract class ChartboostAdBase : LoadedAd() {
    override fun getNetworkKey() = "CHARTBOOST"
}
