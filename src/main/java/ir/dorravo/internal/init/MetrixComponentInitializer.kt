/*
 * Initializers are created by reflection through a no-argument constructor; every preInitialize
 * runs before any postInitialize, both in dependency order.
 */
package ir.dorravo.internal.init

import android.content.Context

/**
 * Sets up one component in two phases; MetrixInitProvider creates it by class name.
 */
abstract class MetrixComponentInitializer {
    abstract fun preInitialize(context: Context)
    abstract fun postInitialize(context: Context)
}
