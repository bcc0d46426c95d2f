/*
 * Forwards only the create, resume and pause of each Activity to ActivityLifecycleRelays, and
 * ignores start, stop, save-state and destroy. The platform calls these callbacks on the main
 * thread, so the relays are notified there.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Passes the application's activity callbacks on to the lifecycle relays.
 */
class LifecycleNotifier(private val relays: ActivityLifecycleRelays) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = relays.notifyActivityCreated(activity)

    override fun onActivityResumed(activity: Activity) = relays.notifyActivityResumed(activity)

    override fun onActivityPaused(activity: Activity) = relays.notifyActivityPaused(activity)

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
