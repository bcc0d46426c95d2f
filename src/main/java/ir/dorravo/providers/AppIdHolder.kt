/*
 * Holds the app id in a plain static field, empty until assigned.
 */
package ir.dorravo.providers

internal object AppIdHolder {
  @JvmField
  var appId : String = ""
}
