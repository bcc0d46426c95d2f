/*
 * Each broadcast it receives stores the last known location through the same path the periodic job
 * uses.
 */
package com.adivery.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Below API 21, keeps the last known location whenever the location providers change.
 */
class LocationProviderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        LocationJobService.saveLastLocation(context)
    }
}
