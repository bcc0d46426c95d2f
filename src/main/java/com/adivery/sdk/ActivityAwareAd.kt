/*
 * Base for ads that need a hook when an activity is created; the default does nothing.
 */
package com.adivery.sdk

import android.app.Activity

internal abstract class ActivityAwareAd : AdiveryAdBase() {
    open fun onActivityCreated(activity: Activity) {}
}
