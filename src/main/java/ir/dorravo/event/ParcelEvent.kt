/*
 * The fields shared by every event form that MoshiEnhancer writes into a parcel.
 */
package ir.dorravo.event

import ir.dorravo.internal.utils.common.Time

/**
 * An event as it is sent in a parcel.
 */
abstract class ParcelEvent {
    abstract val type: EventType
    abstract val id: String
    abstract val time: Time
}
