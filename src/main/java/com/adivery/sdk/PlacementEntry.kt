/*
 * Binds a placement id and its network placement to their config and stream.
 */
package com.adivery.sdk

import android.content.Context

internal class PlacementEntry<S>(
    val placementId: String,
    val networkPlacement: String,
    val network: NetworkConfig,
    val stream: RetryableLoader<S, Context>
)
