/*
 * Keeps the app secret and an SDK signature parsed from JSON, and hashes them with a timestamp and
 * device info into a hex digest. AuthenticationHolderProvider creates the shared store on first
 * demand.
 */
package ir.dorravo

import ir.dorravo.internal.MoshiProvider
import ir.dorravo.internal.utils.common.di.Provider
import java.security.MessageDigest

/**
 * Holds the app secret and the SDK signature, and signs parcels with them.
 */
internal class AppSecretStore {
    var secret: String? = null
    var sdkSignature: SDKSignature? = null

    /**
     * Takes the signature as the JSON that SDKSignatureJsonAdapter reads.
     */
    fun setSignature(signature: String) {
        // A JSON null literal leaves sdkSignature null, and malformed JSON makes Moshi throw.
        sdkSignature = MoshiProvider.get().moshi.adapter(SDKSignature::class.java).fromJson(signature)
    }

    /**
     * SHA-256, in hex, over the signature's four keys, the timestamp, the app secret and the
     * normalized device info, the parts that the Signature header names.
     */
    fun generateSignature(signature: SDKSignature, deviceInfo: String, timestamp: Long): String {
        // The seven parts are joined by newlines in a fixed order, so changing the order or the
        // separator changes every signature. A null secret counts as empty.
        val text = listOf(
            signature.info1, signature.info2, signature.info3, signature.info4,
            timestamp, secret.orEmpty(), deviceInfo
        ).joinToString("\n")
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

/**
 * The device info as one line: its non-null entries sorted by key, as key=value joined by '&'.
 */
internal fun normalizeDeviceInfo(deviceInfo: Map<String, Any?>): String =
    deviceInfo.filterValues { it != null }.toSortedMap().entries
        .joinToString("&") { "${it.key}=${it.value}" }

/**
 * The shared AppSecretStore, which the actions and the manifest loader set.
 */
internal object AuthenticationHolder {
    var instance: AppSecretStore? = null
}

internal object AuthenticationHolderProvider : Provider<AppSecretStore> {
    /**
     * The first get() creates the store and publishes it to the holder. Later calls, and any code
     * reading the holder, share it.
     */
    override fun get(): AppSecretStore =
        AuthenticationHolder.instance ?: AppSecretStore().also { AuthenticationHolder.instance = it }
}
