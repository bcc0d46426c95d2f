/*
 * Global registry for SDK components: the descriptor list names each initializer and its
 * dependencies, registerComponent stores a component under both its class and its name, and
 * registerConfigId maps names to ids. Lookups return null when nothing was registered for the key.
 */
package ir.dorravo.internal

import ir.dorravo.internal.init.ComponentDescriptor
import ir.dorravo.internal.init.MetrixModuleComponent

object MetrixInternals {
    /**
     * Every component depends on INTERNAL, and METRIX also needs LIFECYCLE and REFERRER.
     * Initializers are named by fully qualified class name.
     */
    internal val METRIX_COMPONENTS = listOf(
        ComponentDescriptor(INTERNAL, "ir.dorravo.internal.InternalInitializer"),
        ComponentDescriptor(
            LIFECYCLE,
            "ir.dorravo.lifecycle.LifecycleInitializer",
            dependencies = listOf(INTERNAL)
        ),
        ComponentDescriptor(
            REFERRER,
            "ir.dorravo.referrer.ReferrerInitializer",
            dependencies = listOf(INTERNAL)
        ),
        ComponentDescriptor(
            METRIX,
            "ir.dorravo.MetrixInitializer",
            dependencies = listOf(INTERNAL, LIFECYCLE, REFERRER)
        ),
        ComponentDescriptor(
            DEEPLINK,
            "ir.dorravo.deeplink.DeeplinkInitializer",
            dependencies = listOf(INTERNAL)
        )
    )

    /**
     * Global flag, false until set.
     */
    var developerMode = false

    /**
     * Keyed by class; registering the same class or name again overwrites the earlier entry.
     */
    internal val components = mutableMapOf<Class<out MetrixModuleComponent>, MetrixModuleComponent>()
    internal val componentsByName =
        mutableMapOf<String, MetrixModuleComponent>()
    /**
     * Filled only through registerConfigId; a repeated name keeps the last id.
     */
    internal val componentIdsByName = mutableMapOf<String, String>()
    /**
     * Component names, used as descriptor ids and as keys for componentsByName.
     */
    const val INTERNAL = "Internal"
    const val LIFECYCLE = "Lifecycle"
    const val REFERRER = "Referrer"
    const val DEEPLINK = "Deeplink"
    const val METRIX = "Metrix"

    /**
     * The cast to T is unchecked, so the result type relies on the component registered for that
     * class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : MetrixModuleComponent> getComponent(componentClass: Class<T>): T? =
        components[componentClass] as? T

    @Suppress("UNCHECKED_CAST")
    fun <T : MetrixModuleComponent> getComponentByName(componentName: String): T? =
        componentsByName[componentName] as? T

    fun registerComponent(
        name: String,
        componentClass: Class<out MetrixModuleComponent>,
        component: MetrixModuleComponent
    ) {
        components[componentClass] = component
        componentsByName[name] = component
    }

    fun registerConfigId(name: String, id: String) {
        componentIdsByName[name] = id
    }
}
