/*
 * The lifecycle hooks do nothing; close runs whatever onClose holds, which is a no-op until the
 * module sets it.
 */
package com.adivery.sdk

/**
 * A full-screen ad's screen, driven by the activity that hosts it; close hands the end of the ad
 * back to that activity.
 */
abstract class AdActivityBase {
    internal var onClose: () -> Unit = {}

    open fun onCreate() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onBackPressed() {}

    open fun onDestroy() {}

    open fun close() {
        onClose()
    }
}
