/*
 * Keeps the current ServerConfigModel and refreshes it from the server. The first fetch waits for
 * post-init. Every fetch, whether it succeeds or fails, schedules the next one after the
 * configUpdateInterval of the config then in force.
 */
package ir.dorravo.internal

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.network.NetworkCourier
import ir.dorravo.internal.utils.common.callBy

/**
 * The server config: read back from storage at creation, fetched once post-init is complete and
 * again every configUpdateInterval. Each fetched config is stored and completes the config-update
 * stage.
 */
class ServerConfig(
    private val globalLifecycle: MetrixGlobalLifecycle,
    private val courier: NetworkCourier,
    storage: MetrixStorage
) {
    private var storedConfig by storage.storedObject("server_config", ServerConfigModel(), ServerConfigModel::class.java)

    /**
     * Cached copy of the stored config, so readers do not decode storage each time.
     */
    var config: ServerConfigModel = storedConfig
        private set

    init {
        globalLifecycle.waitForPostInit { update() }
    }

    private fun update() {
        courier.getConfig().callBy(
            onSuccess = {
                config = it
                storedConfig = it
                globalLifecycle.configUpdated()
                scheduleUpdate()
            },
            onFailure = {
                Mlog.warn("Config", it)
                scheduleUpdate()
            }
        )
    }

    /**
     * On failure the old interval applies, so with the default a failed fetch is retried after 30
     * minutes.
     */
    private fun scheduleUpdate() = cpuExecutor(config.configUpdateInterval) { update() }
}
