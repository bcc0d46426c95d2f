/*
 * Drives a load that is retried 10 seconds after a failure. loadWithRetry runs prepare and, once
 * it completes, marks the loader active and calls buildLoad. stop clears active, which turns any
 * pending doLoad into a no-op. An error caused by AdException (or by AdArgumentException for
 * buildLoad) stops loading, as does a false retryOnError; other errors schedule another attempt.
 */
package com.adivery.sdk

import android.content.Context

internal abstract class RetryableLoader<T, S : Context>(var retryOnError: Boolean = true) {

    abstract fun canLoad(): Boolean

    abstract fun show(activity: S, onShowFailed: (() -> Unit)? = null)

    var value: T? = null

    var active: Boolean = false
        private set

    fun updateValue(newValue: T?) {
        value = newValue
    }

    abstract fun notifyError(error: String)

    abstract fun buildLoad(): AdFuture<Void?>

    abstract fun prepare(): AdFuture<Void?>?

    internal fun scheduleRetry() {
        if (!retryOnError) {
            stop()
            return
        }

        SdkUtils.postDelayed(Runnable {
            doLoad()
        }, (1000 * 10).toLong())
    }

    fun refresh() {
        doLoad()
    }

    fun loadWithRetry() {
        // If prepare returns null, nothing runs and active keeps its value.
        prepare()?.thenRun(Runnable {
            active = true
            doLoad()
        })?.exceptionally {
            handleFailure(it)
        }
    }


    fun stop() {
        active = false
    }

    private fun doLoad() {
        if (!active) return
        buildLoad().thenAccept(Callback {
        }).exceptionally {
            handleFetchError(it)
        }
    }

    private fun handleFetchError(e: Throwable): Void? {
        // These causes stop loading for good; any other error is retried.
        if (e.cause is AdArgumentException || e.cause is AdException) {
            stop()
        } else {
            AdLogger.logDebug("fetch error", e)
            scheduleRetry()
        }
        return null
    }

    /**
     * A prepare failure reports through notifyError and retries the whole prepare step, not just
     * buildLoad.
     */
    private fun handleFailure(e: Throwable): Void? {
        val error = e.message ?: "Internal error"
        notifyError(error)
        e.printStackTrace()
        if (e.cause is AdException) {
            stop()
        } else if (!retryOnError) {
            stop()
        } else {
            SdkUtils.postDelayed(Runnable {
                loadWithRetry()
            }, (1000 * 10).toLong())
        }
        return null
    }

}
