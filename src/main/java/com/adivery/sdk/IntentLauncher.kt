/*
 * Opens an ad's landing URL, preferring a chooser limited to apps whose packages are listed in the
 * config. Construction requires landing_url, since getString throws if it is absent, and reads the
 * optional intent_packages array. openLandingPage falls back to openUrl when the list is empty,
 * the device is below Android N, no listed app handles the URL, or any step throws.
 */
package com.adivery.sdk

import com.adivery.sdk.SdkUtils.openUrl
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.LinkedList
import java.util.Locale
import org.json.JSONObject

class IntentLauncher(config: JSONObject) {
    private val landingUrl: String = config.getString("landing_url")

    private val intentPackages: MutableList<String> = LinkedList()

    init {
        val intentPackages = config.optJSONArray("intent_packages")
        if (intentPackages != null) {
            for (i in 0 until intentPackages.length()) {
                val packageName = intentPackages.getString(i)
                this.intentPackages.add(packageName)
            }
        }
    }

    fun openLandingPage(context: Context) {
        // The chooser's EXTRA_EXCLUDE_COMPONENTS is honoured only from Android N (API 24), so
        // older devices skip the filtering.
        if (intentPackages.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openUrl(context, landingUrl)
            return
        }

        try {
            val landingPage = Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl))
            landingPage.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val whitelistedIntents: MutableList<ComponentName> = LinkedList()
            val blacklistedIntents: MutableList<ComponentName> = LinkedList()

            val chooser = Intent.createChooser(landingPage, null)
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            for (info in context.packageManager.queryIntentActivities(landingPage, 0)) {
                val component = ComponentName(
                    info.activityInfo.packageName,
                    info.activityInfo.name
                )
                // Only the handler's package name is lowercased, and config entries are compared
                // exactly as given. A handler package "A.B" matches an entry "a.b", but an entry
                // containing capitals never matches.
                val packageName = info.activityInfo.packageName.lowercase(Locale.getDefault())
                if (intentPackages.contains(packageName)) {
                    whitelistedIntents.add(component)
                } else {
                    blacklistedIntents.add(component)
                }
            }

            if (whitelistedIntents.isEmpty()) {
                // Thrown so that the catch below handles this case too and falls back to openUrl.
                throw ActivityNotFoundException("Whitelisted packages didn't match installed packages")
            }

            chooser.putExtra(
                Intent.EXTRA_EXCLUDE_COMPONENTS,
                blacklistedIntents.toTypedArray()
            )
            context.startActivity(chooser)
        } catch (t: Exception) {
            openUrl(context, landingUrl)
        }
    }
}
