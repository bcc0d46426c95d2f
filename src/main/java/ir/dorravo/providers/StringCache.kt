package ir.dorravo.providers

internal object StringCache {
  @JvmField
  var cachedString : String? = null
}
