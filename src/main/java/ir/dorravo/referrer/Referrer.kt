/*
 * Exposes stored referrer records, either all of them or the one for a given store, with Google
 * Play as the default store.
 */
package ir.dorravo.referrer

class Referrer internal constructor(
    private val referrerStore: ReferrerStore
) {
    val allReferrerData: List<ReferrerData> get() = referrerStore.getAll()

    fun getReferrerData(sourceType: DeviceStoreSourceType = DeviceStoreSourceType.GOOGLE_PLAY): ReferrerData? {
        return referrerStore.getReferrerData(sourceType)
    }
}
