/*
 * Each stamp kind names the JSON key that ParcelPayload writes it under.
 */
package ir.dorravo.event.stamp

/**
 * stampName is the stamp's key under "metaData" in a sent parcel.
 */
internal enum class StampType(val stampName: String) {
    DEVICE_INFO_STAMP("deviceInfo")
}
