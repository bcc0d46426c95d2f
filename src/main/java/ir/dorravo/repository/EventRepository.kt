/*
 * A plain holder of three dependencies. EventRepositoryHolder keeps the shared instance, which is
 * null until something assigns it.
 */
package ir.dorravo.repository

import ir.dorravo.AppSecretStore
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage

/**
 * What the deeplink manager is built with beside the session: storage, the app secret and Moshi.
 */
internal class EventRepository(
    val storage: MetrixStorage,
    val appSecretStore: AppSecretStore,
    val metrixMoshi: MetrixMoshi
)

internal object EventRepositoryHolder {
    var instance: EventRepository? = null
}
