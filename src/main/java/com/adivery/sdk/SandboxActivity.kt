/*
 * Fills an activity with an AdSandbox for one ad object and acts as the sandbox's listener. Back
 * presses reach the sandbox only after onCreate builds it, and close finishes the host activity.
 */
package com.adivery.sdk

import android.app.Activity
import com.adivery.sdk.networks.adivery.AdSandbox

internal class SandboxActivity(
    private val activity: Activity,
    private val adObject: AdObject<out AdCallback>
) : AdActivityBase(),
    AdSandbox.Listener {
    private var sandbox: AdSandbox? = null

    override fun onCreate() {
        sandbox = AdSandbox(activity, adObject, this, null, null)
        activity.setContentView(sandbox)
    }

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onBackPressed() {
        sandbox?.onBackPressed()
    }

    override fun close() {
        activity.finish()
    }
}
