package ir.dorravo.internal

import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.log.Mlog

class CrashHandler private constructor() {

    /**
     * Installs a default exception handler which reports crashes originating in Metrix SDK
     * and passes any other crash on to the previously installed handler.
     */
    fun installHandler() {
        val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is captured first, so crashes outside Metrix still reach it. Metrix
        // crashes are reported and never passed on.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            handleUncaught(currentHandler, t, e)
        }
    }

    fun reportCrash(threadName: String, throwable: Throwable) {
        Mlog.wtf(
            "Metrix",
            "Unhandled exception occurred in Metrix SDK",
            MetrixUnhandledException(throwable),
            "Thread" to threadName
        )
        // The crash is reported only if the internal component is available.
        MetrixInternals.getComponent(MetrixInternalComponent::class.java)?.crashReporter()?.report(throwable)
    }

    private fun isMetrixException(e: Throwable): Boolean {
        if (e.stackTrace.any { it.className.contains("ir.dorravo") })
            return true

        // Two package segments are dropped from the canonical name; for example,
        // ir.dorravo.internal.MetrixInternals gives ir.dorravo.
        val internalPackage = MetrixInternals::class.java.canonicalName?.substringBeforeLast('.')?.substringBeforeLast('.')
        if (internalPackage != null && e.stackTrace.any { it.className.contains(internalPackage) })
            return true

        val cause = e.cause
        return if (cause != null) isMetrixException(cause) else false
    }

    companion object {
        val instance = CrashHandler()

        private fun handleUncaught(handler: Thread.UncaughtExceptionHandler?, thread: Thread, e: Throwable) {
            // Handling is posted to cpuExecutor, so the uncaught-exception callback returns before
            // the crash is classified or forwarded.
            cpuExecutor {
                if (instance.isMetrixException(e)) {
                    instance.reportCrash(thread.name, e)
                } else {
                    handler?.uncaughtException(thread, e)
                }
            }
        }
    }

}
