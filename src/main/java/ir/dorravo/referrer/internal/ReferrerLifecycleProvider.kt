/*
 * Creates one ReferrerLifecycle on the first get and returns that same instance afterward.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.di.Provider

object ReferrerLifecycleProvider : Provider<ReferrerLifecycle> {

    private var lifecycle: ReferrerLifecycle? = null

    override fun get(): ReferrerLifecycle {
        return lifecycle ?: ReferrerLifecycle().also { lifecycle = it }
    }

}
