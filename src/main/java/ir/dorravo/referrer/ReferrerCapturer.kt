/*
 * Runs referrer capture until every DeviceStoreSourceType has been reported to ReferrerLifecycle
 * as retrieved. Data already saved is reused without asking again. Otherwise ReferrerConnector is
 * asked once, and its answer is stored.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.referrer.connection.ReferrerConnector
import ir.dorravo.referrer.connection.ReferrerListener
import ir.dorravo.referrer.internal.ReferrerLifecycle

/**
 * Captures the install referrer of each store once and marks each store retrieved, with or
 * without data. Only Cafebazaar has capture code.
 */
class ReferrerCapturer internal constructor(
    private val context: Context,
    private val referrerStore: ReferrerStore,
    private val referrerLifecycle: ReferrerLifecycle
) {
    fun capture() {
        val cafebazaar = DeviceStoreSourceType.CAFEBAZAAR
        if (referrerStore.getReferrerData(cafebazaar) != null) {
            referrerLifecycle.referrerDataRetrieved(cafebazaar)
        } else {
            ReferrerConnector(context).requestReferrer(object : ReferrerListener {
                override fun onSuccess(data: ReferrerData) {
                    // The data is saved before the store is marked, so anything triggered by the
                    // retrieved signal finds it in the store.
                    referrerStore.save(cafebazaar, data)
                    referrerLifecycle.referrerDataRetrieved(cafebazaar)
                }

                override fun onFailure() = referrerLifecycle.referrerDataRetrieved(cafebazaar)
            })
        }
        // The other store types get no request and are marked retrieved at once, with nothing
        // saved for them.
        DeviceStoreSourceType.values().filter { it != cafebazaar }.forEach { referrerLifecycle.referrerDataRetrieved(it) }
    }
}
