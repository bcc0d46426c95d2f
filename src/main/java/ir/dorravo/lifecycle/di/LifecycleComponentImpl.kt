/*
 * Delegates each accessor to its lazy provider object, so every instance of this class returns the
 * same AppState, Lifecycle and LifecycleNotifier, all built on one shared set of relays.
 */
package ir.dorravo.lifecycle.di

import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.AppStateProvider
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.lifecycle.LifecycleNotifier
import ir.dorravo.lifecycle.LifecycleNotifierProvider
import ir.dorravo.lifecycle.LifecycleProvider

internal class LifecycleComponentImpl : LifecycleComponent {
    companion object {
    }

    override fun appState(): AppState = AppStateProvider.get()


    override fun lifecycle(): Lifecycle = LifecycleProvider.get()


    override fun lifecycleNotifier(): LifecycleNotifier = LifecycleNotifierProvider.get()

}
