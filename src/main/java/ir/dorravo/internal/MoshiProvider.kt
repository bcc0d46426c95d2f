/*
 * Creates one MetrixMoshi on the first get() call and returns it on each later call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

object MoshiProvider : Provider<MetrixMoshi> {

    private lateinit var instance: MetrixMoshi

    override fun get(): MetrixMoshi {
        if (!::instance.isInitialized)
            instance = MetrixMoshi()

        return instance
    }
}
