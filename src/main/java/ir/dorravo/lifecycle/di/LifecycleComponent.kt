/*
 * Contract the lifecycle module registers with MetrixInternals, exposing foreground state,
 * subscribable lifecycle relays and the activity callback notifier.
 */
package ir.dorravo.lifecycle.di

import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle
import ir.dorravo.lifecycle.LifecycleNotifier

interface LifecycleComponent : MetrixModuleComponent {

    fun appState(): AppState

    fun lifecycle(): Lifecycle

    fun lifecycleNotifier(): LifecycleNotifier
}
