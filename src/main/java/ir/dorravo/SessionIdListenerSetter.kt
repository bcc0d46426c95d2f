/*
 * Installs or clears the session id listener on the session id provider. If a non-null listener
 * has not been notified yet, its notification is scheduled on the UI executor. Nothing happens
 * when the component is unavailable.
 */
package ir.dorravo

import ir.dorravo.internal.uiExecutor
import ir.dorravo.session.SessionIdListener
import ir.dorravo.sessionflow.SessionIdNotifier

class SessionIdListenerSetter(private val listener: SessionIdListener?) : () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponentOrLog("Unable to set session id listener")?.run {
            sessionIdProvider.run {
                // Publish the listener
                sessionIdListener = listener
                // Listener was never called before
                if (!isNotified && listener != null) {
                    uiExecutor(SessionIdNotifier(listener, this))
                }
            }
        }
    }
}
