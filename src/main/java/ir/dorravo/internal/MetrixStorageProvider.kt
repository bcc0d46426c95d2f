/*
 * Lazily builds one MetrixStorage from the shared Moshi wrapper and the application context on the
 * first get(), then returns that cached instance on every later call.
 */
package ir.dorravo.internal

import android.annotation.SuppressLint
import ir.dorravo.internal.di.ContextProvider
import ir.dorravo.internal.utils.common.di.Provider

object MetrixStorageProvider : Provider<MetrixStorage> {
    @SuppressLint("StaticFieldLeak")
    private lateinit var instance: MetrixStorage

    override fun get(): MetrixStorage {
        if (!this::instance.isInitialized) {
            instance = MetrixStorage(MoshiProvider.get(), ContextProvider.get())
        }
        return instance
    }
}
