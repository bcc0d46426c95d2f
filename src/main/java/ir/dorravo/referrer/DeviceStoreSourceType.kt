/*
 * Lists the three app stores that referrer data can be requested for.
 */
package ir.dorravo.referrer

enum class DeviceStoreSourceType {
    GOOGLE_PLAY, HUAWEI, CAFEBAZAAR
}
