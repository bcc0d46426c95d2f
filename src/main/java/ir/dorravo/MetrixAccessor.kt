/*
 * Looks up the registered MetrixComponent for the public actions and logs the caller's message
 * when it is absent, at debug or warn level depending on the method used.
 */
package ir.dorravo

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.log.Mlog

/**
 * How the actions reach this module: null, never an exception, while it isn't registered (before
 * the start, or after a missing or blank metrix_appId).
 */
internal object MetrixAccessor {
    private fun component() = MetrixInternals.getComponent(MetrixComponent::class.java)

    fun getComponent(message: String): MetrixComponent? =
        component() ?: null.also { Mlog.debug("Metrix", message, "Reason" to "Metrix is not initialized") }

    /**
     * Same lookup as getComponent, but the absence is logged as a warning.
     */
    fun getComponentOrLog(message: String): MetrixComponent? =
        component() ?: null.also { Mlog.warn("Metrix", message, "Reason" to "Metrix is not initialized") }
}
