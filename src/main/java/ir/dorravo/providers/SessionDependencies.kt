/*
 * Groups the key-value store and session id provider that session code receives together.
 */
package ir.dorravo.providers

import ir.dorravo.legacy.KeyValueStore
import ir.dorravo.sessionflow.SessionIdProvider

internal class SessionDependencies(
        val legacyDatabase: KeyValueStore,
        val sessionIdProvider: SessionIdProvider,
)
