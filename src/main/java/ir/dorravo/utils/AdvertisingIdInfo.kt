/*
 * Wraps a possibly missing advertising id. A null string and an empty string both count as empty.
 */
package ir.dorravo.utils

/**
 * The advertising id as far as it is known; empty until the device's advertising id service gave one.
 */
internal class AdvertisingIdInfo(val advertisingId: String? = null) {
    fun isEmpty() = advertisingId.isNullOrEmpty()
}
