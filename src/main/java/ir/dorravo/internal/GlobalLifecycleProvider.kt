/*
 * Lazily creates a single MetrixGlobalLifecycle on the first get() call and returns that same
 * instance afterwards.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

object GlobalLifecycleProvider : Provider<MetrixGlobalLifecycle> {

    private lateinit var instance: MetrixGlobalLifecycle

    override fun get(): MetrixGlobalLifecycle {
        if (!::instance.isInitialized)
            instance = MetrixGlobalLifecycle()

        return instance
    }
}
