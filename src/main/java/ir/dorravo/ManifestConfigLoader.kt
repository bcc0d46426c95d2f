/*
 * Reads the library's settings from the application manifest and stores them in shared holders.
 * The appId goes into AppIdHolder, the tracker token and store name into the user configuration,
 * and the signature into the secret store. A missing or blank appId is logged and thrown as
 * MetrixManifestException before any other key is read, so nothing else is applied in that case.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.providers.AppIdHolder

internal class ManifestConfigLoader(
    val manifestReader: ManifestReader,
    val userConfiguration: UserConfiguration,
    val authentication: AppSecretStore
) {

    fun loadConfig() {
        // Load appId
        manifestReader.readString("metrix_appId").let { appId ->
            if (appId == null) {
                Log.w("Metrix", "Unable to find appId in application manifest")
                throw MetrixManifestException("Unable to find appId in application manifest")
            } else if (appId.isBlank()) {
                Log.w("Metrix", "Invalid appId provided in application manifest")
                throw MetrixManifestException("Invalid appId provided in application manifest")
            } else {
                AppIdHolder.appId = appId
            }
        }
        // The optional keys are applied only when a value comes back, so an absent key leaves the
        // earlier setting untouched.
        manifestReader.readNonEmptyString("metrix_trackerToken")?.let { trackerToken ->
            userConfiguration.trackerToken = trackerToken
        }
        manifestReader.readNonEmptyString("metrix_storeName")?.let { storeName ->
            userConfiguration.storeName = storeName
        }
        manifestReader.readNonEmptyString("metrix_signature")?.let { signature ->
            authentication.setSignature(signature)
        }
        // Unlike the keys above, this one is always assigned, with true passed as the default.
        userConfiguration.deviceIdCollectionEnabled =
            manifestReader.readBoolean("metrix_deviceId_collection_enabled", true)
    }
}
