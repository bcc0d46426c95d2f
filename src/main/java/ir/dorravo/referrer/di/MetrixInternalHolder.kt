/*
 * Holds the shared internal component. It must be assigned before anything reads it.
 */
package ir.dorravo.referrer.di

import ir.dorravo.internal.di.MetrixInternalComponent

internal object MetrixInternalHolder {

    lateinit var metrixInternalComponent: MetrixInternalComponent

}
