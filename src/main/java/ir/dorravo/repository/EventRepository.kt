package ir.dorravo.repository

import ir.dorravo.AppSecretStore
import ir.dorravo.LocalStorageProvider
import ir.dorravo.internal.MetrixMoshi

/**
 * What the deeplink manager is built with beside the session: storage, the app secret and Moshi.
 */
internal class EventRepository(
    val storage: LocalStorageProvider,
    val appSecretStore: AppSecretStore,
    val metrixMoshi: MetrixMoshi
)

internal object EventRepositoryHolder {
    var instance: EventRepository? = null
}
