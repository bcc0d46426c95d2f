package ir.dorravo.event.stamp

/**
 * Data that a parcel carries beside its events.
 */
internal abstract class Stamp(val type: StampType, val data: Map<String, Any?>)
