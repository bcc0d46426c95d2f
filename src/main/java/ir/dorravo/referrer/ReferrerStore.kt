/*
 * Persists one JSON string per store type in private shared preferences, keyed by the enum
 * constant's name. It converts with the current Moshi on every read and write.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.internal.MoshiProvider

/**
 * Keeps the referrer data of each store across starts.
 */
class ReferrerStore(context: Context) {
    private val preferences = context.getSharedPreferences("metrix_referrer", Context.MODE_PRIVATE)
    private val adapter get() = MoshiProvider.get().moshi.adapter(ReferrerData::class.java)

    /**
     * Results follow the enum's declaration order and skip store types with nothing saved.
     */
    fun getAll(): List<ReferrerData> = DeviceStoreSourceType.values().mapNotNull { getReferrerData(it) }

    fun getReferrerData(sourceType: DeviceStoreSourceType): ReferrerData? =
        preferences.getString(sourceType.name, null)?.let { adapter.fromJson(it) }

    fun save(sourceType: DeviceStoreSourceType, data: ReferrerData) =
        preferences.edit().putString(sourceType.name, adapter.toJson(data)).apply()
}
