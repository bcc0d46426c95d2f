/*
 * Sends SDK log messages to Android's Log under one fixed tag. Every message is dropped until
 * setEnabled(true) is called, and that flag is shared by all callers in the process.
 */
package com.adivery.sdk

import android.util.Log

object AdLogger {
    private const val LOG_TAG = "Adivery"

    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun logError(message: String?) {
        // The one-argument overloads assert the message with !!, so a null message throws
        // NullPointerException when logging is enabled. The two-argument overloads pass null
        // straight to Log.
        if (enabled) Log.e(LOG_TAG, message!!)
    }

    fun logError(message: String?, throwable: Throwable?) {
        if (enabled) Log.e(LOG_TAG, message, throwable)
    }

    fun logInfo(message: String?) {
        if (enabled) Log.i(LOG_TAG, message!!)
    }

    fun logInfo(message: String?, throwable: Throwable?) {
        if (enabled) Log.i(LOG_TAG, message, throwable)
    }

    fun logVerbose(message: String?) {
        if (enabled) Log.v(LOG_TAG, message!!)
    }

    fun logDebug(message: String?) {
        if (enabled) Log.d(LOG_TAG, message!!)
    }

    fun logDebug(message: String?, throwable: Throwable?) {
        if (enabled) Log.d(LOG_TAG, message, throwable)
    }

    fun logWarning(message: String?, throwable: Throwable?) {
        if (enabled) Log.w(LOG_TAG, message, throwable)
    }

    fun logWtf(message: String?, throwable: Throwable?) {
        if (enabled) Log.wtf(LOG_TAG, message, throwable)
    }
}
