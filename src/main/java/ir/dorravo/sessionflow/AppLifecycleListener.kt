/*
 * Process-wide holders for the lifecycle listener and the last-session record. Each is a settable
 * instance field that stays null until something assigns it.
 */
package ir.dorravo.sessionflow

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.lifecycle.Lifecycle

/**
 * The Activity lifecycle that the session and attribution follow, with the server config that
 * holds the session-end threshold.
 */
internal class AppLifecycleListener(val notifier: Lifecycle, val serverConfig: ServerConfig)

internal object AppLifecycleListenerHolder {
    /**
     * Null until assigned, so readers need a null check.
     */
    var instance: AppLifecycleListener? = null
}

/**
 * Kept beside the session flow for the session that ended last; nothing reads it yet.
 */
internal class LastSessionHolder(metrixStorage: MetrixStorage)

internal object LastSessionHolderHolder {
    /**
     * Null until assigned.
     */
    var instance: LastSessionHolder? = null
}
