package ir.dorravo.di

import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent

/**
 * A kotlin object which is used to access the scoped components by the [ComponentProvider].
 */
internal object ComponentRegistry {

    /**
     * All three must be assigned before ComponentProvider reads them. Reading an unassigned one
     * throws UninitializedPropertyAccessException.
     */
    lateinit var metrixInternalComponent: MetrixInternalComponent
    lateinit var referrerComponent: ReferrerComponent
    lateinit var lifecycleComponent: LifecycleComponent

}
