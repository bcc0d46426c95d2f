/*
 * Once registered with the Application, keeps the last activity that was created or resumed. It
 * holds that activity through pause and stop, until that same activity is destroyed.
 */
package com.adivery.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activity in the foreground, for ads and networks that need one.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // If A resumes and then B is created and destroyed, this reads null until A resumes again.
        if (currentActivity === activity) currentActivity = null
    }
}
