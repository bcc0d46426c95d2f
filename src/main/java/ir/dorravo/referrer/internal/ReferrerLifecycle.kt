/*
 * Tracks, per store source type, whether referrer data has been retrieved. It runs waiting
 * callbacks through a MultiStepLifecycleState whose steps are the names of all
 * DeviceStoreSourceType values.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.MultiStepLifecycleState
import ir.dorravo.referrer.DeviceStoreSourceType

class ReferrerLifecycle {
    private val referrerLifecycle = MultiStepLifecycleState(
        DeviceStoreSourceType.values().map { it.name }
    )

    internal fun referrerDataRetrieved(sourceType: DeviceStoreSourceType) {
        // Completes the step whose name is the enum constant's name, the same naming used to build
        // the step list.
        referrerLifecycle.complete(sourceType.name)
    }

    /**
     * Adds a listener to be executed when referrer data of the given [sourceType] is retrieved;
     * with no [sourceType], the wait is not bound to a specific source.
     */
    fun waitForReferrerData(sourceType: DeviceStoreSourceType? = null, referrerDataCallback: () -> Unit) {
        referrerLifecycle.wait(sourceType?.name, referrerDataCallback)
    }
}
