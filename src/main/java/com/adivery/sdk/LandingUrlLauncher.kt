/*
 * Builds a VIEW intent from one config entry and starts it, returning true only when an Activity
 * accepted it. An empty url or a start that throws gives false.
 */
package com.adivery.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/**
 * Opens one "android_intents" entry: its url, in its package when one is named. launch reports
 * whether an app took it.
 */
internal class LandingUrlLauncher(config: JSONObject) {
    private val url = config.optString("url")
    private val packageName = config.optString("package")

    fun launch(context: Context): Boolean {
        // optString gives an empty string for a missing key, so an entry without url never
        // launches.
        if (url.isEmpty()) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // This flag lets a context that is not an Activity, such as the application, start the
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With a package set, only that app may take the intent. If it is not installed,
        // startActivity throws and launch returns false.
        if (packageName.isNotEmpty()) intent.setPackage(packageName)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            AdLogger.logDebug("Cannot open $url", e)
            false
        }
    }
}
