/*
 * load stores the callbacks, replacing earlier ones, marks the task loaded and runs it. Any
 * notification before load reaches no one.
 */
package com.adivery.sdk

/**
 * The task receives the loader so it can report back through notifyLoaded or notifyFailed.
 */
class AdLoadTask(private val task: (AdLoadTask) -> Unit) {
    private var loaded: Boolean = false;
    private var callbacks: AdLoaderCallbacks? = null


    fun isLoaded(): Boolean {
        return loaded
    }

    /**
     * Only reports success; loaded stays as load set it.
     */
    internal fun notifyLoaded() {
        callbacks?.onLoaded()
    }

    internal fun notifyFailed(reason: String) {
        loaded = false
        callbacks?.onFailed(reason)
    }

    fun load(callbacks: AdLoaderCallbacks) {
        this.callbacks = callbacks
        // loaded turns true before the task runs. Only notifyFailed sets it back to false.
        loaded = true
        task(this)
    }

    interface AdLoaderCallbacks {
        fun onLoaded()
        fun onFailed(reason: String)
    }
}
