/*
 * Tracks whether the app is in the foreground from the shared resume and pause relays.
 */
package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.rx.justDo

/**
 * Indicates whether the app is on foreground.
 */
class AppState(private val relays: ActivityLifecycleRelays) {
    var onForeground = false
        private set

    /**
     * Must be called to start the subscriptions; until then onForeground stays false.
     */
    internal fun initAppState() {
        relays.getActivityResumed().justDo {
            onForeground = true
        }
        relays.getActivityPaused().justDo {
            onForeground = false
        }
    }
}
