/*
 * Sets up the lifecycle module in two phases. preInitialize checks that the internal component
 * exists, builds the lifecycle component, registers its notifier for activity callbacks and
 * publishes the component under the name Lifecycle. postInitialize then starts AppState's relay
 * subscriptions.
 */
package ir.dorravo.lifecycle

import android.app.Application
import android.content.Context
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.lifecycle.di.LifecycleComponentImpl

internal class LifecycleInitializer : MetrixComponentInitializer() {

    private lateinit var lifecycleComponent: LifecycleComponent
    override fun preInitialize(context: Context) {
        // Fails fast with ComponentNotAvailableException when the internal component is not
        // registered.
        MetrixInternals.getComponent(MetrixInternalComponent::class.java)
            ?: throw ComponentNotAvailableException("Internal")
        lifecycleComponent = LifecycleComponentImpl()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleComponent.lifecycleNotifier())
        MetrixInternals.registerComponent("Lifecycle",LifecycleComponent::class.java,lifecycleComponent)
    }

    override fun postInitialize(context: Context) {
        // Relies on preInitialize having set lifecycleComponent; otherwise the lateinit access
        // throws.
        lifecycleComponent.appState().initAppState()
    }
}
