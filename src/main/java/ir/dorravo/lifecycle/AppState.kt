package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.rx.justDo

/**
 * Indicates whether the app is on foreground.
 */
class AppState(private val appLifecycleListener: ActivityLifecycleRelays) {
    var onForeground = false
        private set

    /**
     * Resume sets the flag and pause clears it; until this runs, onForeground stays false.
     */
    internal fun initAppState() {
        appLifecycleListener.getActivityResumed().justDo {
            onForeground = true
        }
        appLifecycleListener.getActivityPaused().justDo {
            onForeground = false
        }
    }
}
