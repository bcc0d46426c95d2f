/*
 * Lazily builds one SessionDependencies on the first get() and returns that same object
 * afterwards. It reuses the store and session id provider already in their holders. If either is
 * absent, it creates it from ComponentRegistry.referrerComponent and stores it there.
 */
package ir.dorravo.providers

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.legacy.KeyValueStore
import ir.dorravo.legacy.LegacyDatabaseHolder
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.sessionflow.SessionIdProviderHolder

internal object SessionDependenciesProvider : Provider<SessionDependencies>{
    lateinit var instance: SessionDependencies

    override fun get(): SessionDependencies {
        // The lateinit check makes later calls skip construction, and filling the holders first
        // lets their other users share these instances.
        if (!::instance.isInitialized) {
            if (LegacyDatabaseHolder.instance == null) {
                LegacyDatabaseHolder.instance = KeyValueStore(ComponentRegistry.referrerComponent.context())
            }
            val legacyDatabase = LegacyDatabaseHolder.instance!!
            if (SessionIdProviderHolder.instance == null) {
                SessionIdProviderHolder.instance = SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
            }
            val sessionIdProvider = SessionIdProviderHolder.instance!!
            instance = SessionDependencies(legacyDatabase, sessionIdProvider)
        }
        return instance
    }

}
