/*
 * Wraps one ServerConfig so it can be passed around as a holder.
 */
package ir.dorravo.providers

import ir.dorravo.internal.ServerConfig

internal class ServerConfigHolder(val serverConfig: ServerConfig)
