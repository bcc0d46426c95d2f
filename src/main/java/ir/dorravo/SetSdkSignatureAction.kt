/*
 * Validates a version and four keys, then stores them as the app secret store's SDK signature.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixException

class SetSdkSignatureAction(
    private val version: Int,
    private val firstKey: Long,
    private val secondKey: Long,
    private val thirdKey: Long,
    private val fourthKey: Long
) : () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Setting app secret failed")
            ?.appSecretStore
            ?.let {
                // Version 0 or any negative key throws, while version 1 with zero keys passes;
                // with no store, nothing is checked.
                if (version <= 0 || firstKey < 0 || secondKey < 0 || thirdKey < 0 || fourthKey < 0) {
                    throw MetrixException("Invalid SDK signature was provided")
                }
                it.sdkSignature = SDKSignature(version, firstKey, secondKey, thirdKey, fourthKey)
            }
    }
}
