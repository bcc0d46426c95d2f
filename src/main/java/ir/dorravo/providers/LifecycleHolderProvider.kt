/*
 * Supplies one LifecycleHolder built from the referrer component's context. instance is a public
 * lateinit var, so a holder assigned before the first get is returned as is.
 */
package ir.dorravo.providers

import ir.dorravo.di.ComponentRegistry
import ir.dorravo.internal.utils.common.di.Provider

internal object LifecycleHolderProvider : Provider<LifecycleHolder>{
    lateinit var instance: LifecycleHolder

    override fun get(): LifecycleHolder {
        // Created once from the component's context; later calls reuse the same holder.
        if (!::instance.isInitialized) {
            val context = ComponentRegistry.referrerComponent.context()
            instance = LifecycleHolder(context)
        }
        return instance
    }

}
