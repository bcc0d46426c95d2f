/*
 * Caches the Context from ModuleHolder on the first get(). ModuleHolder.initialize must run first,
 * or the lateinit read throws.
 */
package ir.dorravo.internal.di

import android.content.Context
import ir.dorravo.internal.utils.common.di.Provider

object ContextProvider : Provider<Context> {
    private lateinit var instance: Context
    override fun get(): Context {
        if (!this::instance.isInitialized) {
            instance = ModuleHolder.instance.context
        }

        return instance
    }
}
