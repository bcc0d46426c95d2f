/*
 * A stamp of type DEVICE_INFO_STAMP, written under "deviceInfo".
 */
package ir.dorravo.event.stamp

internal class DeviceInfoStamp(val deviceInfo: Map<String, Any?>) :
    Stamp(StampType.DEVICE_INFO_STAMP, deviceInfo)
