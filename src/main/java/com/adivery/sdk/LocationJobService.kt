/*
 * Each job run reads the last known location and stores it, finishing on the calling thread.
 */
package com.adivery.sdk

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context

/**
 * The periodic job that keeps the last known location, which the installation request sends.
 */
class LocationJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        saveLastLocation(this)
        // Returning false tells the system the work is already done, so no jobFinished call is
        // needed.
        return false
    }

    /**
     * Nothing runs in the background to cancel, and false asks for no reschedule.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false

    companion object {
        fun saveLastLocation(context: Context) {
            // With no known location, nothing is written.
            SdkUtils.getLastKnownLocation(context)?.let { SdkUtils.saveLocation(context, it) }
        }
    }
}
