/*
 * Gives callers outside this module a view on the shared relays that lets them subscribe but not
 * push events, since the notify methods are internal.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import ir.dorravo.internal.utils.common.rx.Relay

/**
 * A class which knows lifecycle of app activities.
 */
class Lifecycle(private val relays: ActivityLifecycleRelays) {
    fun onActivityCreated(): Relay<Activity> = relays.getActivityCreated()
    fun onActivityPaused(): Relay<String> = relays.getActivityPaused()
    fun onActivityResumed(): Relay<String> = relays.getActivityResumed()
}
