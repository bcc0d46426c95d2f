/*
 * Fans activity lifecycle callbacks out to three relays: the notify methods push a value in, and
 * the get methods hand the same relays out to subscribers as the read-only Relay type.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import ir.dorravo.internal.utils.common.rx.BehaviorRelay
import ir.dorravo.internal.utils.common.rx.Relay

/**
 * Lifecycle Listener Relays
 */
class ActivityLifecycleRelays {
    private val _activityCreated: BehaviorRelay<Activity> = BehaviorRelay()
    /**
     * Resumed and paused carry only the activity's simple class name, so their subscribers never
     * hold the Activity; created passes the instance itself.
     */
    private val _activityResumed: BehaviorRelay<String> = BehaviorRelay()
    private val _activityPaused: BehaviorRelay<String> = BehaviorRelay()

    internal fun notifyActivityCreated(activity: Activity) = _activityCreated.accept(activity)
    internal fun notifyActivityPaused(activity: Activity) = _activityPaused.accept(activity.javaClass.simpleName)
    internal fun notifyActivityResumed(activity: Activity) = _activityResumed.accept(activity.javaClass.simpleName)
    internal fun getActivityCreated(): Relay<Activity> = _activityCreated
    internal fun getActivityPaused(): Relay<String> = _activityPaused
    internal fun getActivityResumed(): Relay<String> = _activityResumed
}
