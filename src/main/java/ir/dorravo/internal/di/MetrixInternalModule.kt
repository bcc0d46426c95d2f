/*
 * Carries the application Context that ModuleHolder stores for ContextProvider to read.
 */
package ir.dorravo.internal.di

import android.content.Context

class MetrixInternalModule(
        val context: Context,
)
