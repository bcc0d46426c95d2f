/*
 * Runs commands on the Android main thread instead of a pool thread: execute posts each command to
 * a Handler on the main Looper, and runAndReport catches anything it throws, logs it with
 * threadName "ui thread" and hands it to the crash reporter when the internal component is
 * available.
 */
package ir.dorravo.internal

import android.os.Handler
import android.os.Looper
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.log.Mlog

class MainThreadExecutor() : MetrixExecutor("ui thread") {

    override fun execute(command: Runnable) {
        Handler(Looper.getMainLooper()).post {
            runAndReport(command)
        }
    }

    companion object {
        private fun MainThreadExecutor.runAndReport(command: Runnable) {
            try {
                command.run()
            } catch (e: Throwable) {
                Mlog.wtf(
                    "Metrix",
                    "Unhandled exception occurred in Metrix SDK",
                    MetrixUnhandledException(e),
                    "Thread" to threadName
                )
                // The crash is reported only if the internal component is available.
                MetrixInternals.getComponent(MetrixInternalComponent::class.java)?.crashReporter()?.report(e)
            }
        }
    }
}
