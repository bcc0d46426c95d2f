/*
 * Reads the device details from DeviceInfoHelper anew on each collectStamps call and wraps them as
 * the single device info stamp.
 */
package ir.dorravo.event

import ir.dorravo.event.stamp.DeviceInfoStamp
import ir.dorravo.event.stamp.Stamp
import ir.dorravo.internal.utils.common.DeviceInfoHelper

/**
 * Collects the stamps that go with each parcel.
 */
internal class ParcelBuilder(private val deviceInfoHelper: DeviceInfoHelper) {
    /**
     * The map keys become the field names under "metaData"."deviceInfo" in the sent JSON.
     */
    fun collectStamps(): List<Stamp> = listOf(
        DeviceInfoStamp(
            mapOf(
                "os" to deviceInfoHelper.osVersion,
                "osVersionCode" to deviceInfoHelper.osVersionCode,
                "model" to deviceInfoHelper.deviceModel,
                "manufacturer" to deviceInfoHelper.deviceManufacturer,
                "brand" to deviceInfoHelper.deviceBrand
            )
        )
    )
}
