/*
 * load fills caps in memory, and canShow counts the stored times inside the window.
 * recordImpression appends the current time and drops older ones.
 */
package com.adivery.sdk

import android.app.Application
import android.content.Context
import org.json.JSONArray

/**
 * Per-placement impression caps from the server: entries of placement_id, count and period (in
 * seconds). Shown times are kept in SharedPreferences, so a cap holds across restarts.
 */
class ImpressionCap(application: Application) {
    private val prefs = application.getSharedPreferences("adivery_impression_caps", Context.MODE_PRIVATE)
    private val caps = HashMap<String, Pair<Int, Long>>()

    fun load(array: JSONArray) {
        for (i in 0 until array.length()) {
            val cap = array.getJSONObject(i)
            // The period is converted to milliseconds; a repeated placement id keeps its last
            // entry, and load never removes earlier caps.
            caps[cap.getString("placement_id")] = Pair(cap.getInt("count"), cap.getLong("period") * 1000)
        }
    }

    fun canShow(placementId: String): Boolean {
        val (count, period) = caps[placementId] ?: return true
        // Example: count 3, period 60 s; three shows within the last 60000 ms give 3 < 3, which is
        // false.
        return shownSince(placementId, System.currentTimeMillis() - period).size < count
    }

    fun recordImpression(placementId: String) {
        // Placements without a cap record nothing.
        val period = caps[placementId]?.second ?: return
        val times = shownSince(placementId, System.currentTimeMillis() - period) + System.currentTimeMillis()
        prefs.edit().putString(placementId, times.joinToString(",")).apply()
    }

    private fun shownSince(placementId: String, since: Long): List<Long> =
        prefs.getString(placementId, "")!!.split(",").mapNotNull { it.toLongOrNull() }.filter { it > since }
}
