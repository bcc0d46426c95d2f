package ir.dorravo.providers

internal object StringCache {
  @JvmField
  var appId : String = ""
}
