/*
 * Persists the session id, the session number and the new-session flag through storage-backed
 * delegated properties, so they survive restarts. Also holds optional listeners for the id and the
 * number. The notifiers read the provider each time they are invoked. The id notifier stays silent
 * while the id is empty and marks the provider notified after a call, while the number notifier
 * always forwards the current number.
 */
package ir.dorravo.sessionflow

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener

/**
 * The current session's id and number, kept across starts. SessionFlow starts a new session on the
 * first Activity after isNewSession was set, and SessionEndDetectorTask sets it.
 */
internal class SessionIdProvider(metrixStorage: MetrixStorage) {
    var sessionId by metrixStorage.storedObject("session_id", "", String::class.java)
    var sessionNumber by metrixStorage.storedObject("session_number", 0, Int::class.java)
    /**
     * Defaults to true, so a first run with nothing stored begins a new session.
     */
    var isNewSession by metrixStorage.storedBoolean("is_new_session", true)
    var sessionIdListener: SessionIdListener? = null
    var sessionNumberListener: SessionNumberListener? = null

    /**
     * Whether the session id listener has been given an id.
     */
    var isNotified = false

    /**
     * The number of the last session; the next session takes the following number.
     */
    var previousSessionNum: Int
        get() = sessionNumber
        set(value) {
            sessionNumber = value
        }

    /**
     * The legacy session number is taken only while no session has been counted here.
     */
    fun isLegacyAvailable() = sessionNumber == 0

    fun isSessionStarted() = !isNewSession
}

internal object SessionIdProviderHolder {
    var instance: SessionIdProvider? = null
}

/**
 * Gives the listener the session id, once there is one.
 */
internal class SessionIdNotifier(
    private val listener: SessionIdListener,
    private val sessionIdProvider: SessionIdProvider
) : () -> Unit {
    override fun invoke() {
        // Skips until a session id has been stored, because the stored default is empty.
        if (sessionIdProvider.sessionId.isEmpty()) return
        listener.onSessionIdChanged(sessionIdProvider.sessionId)
        // Set only after the listener returns, so a listener that throws leaves isNotified false.
        sessionIdProvider.isNotified = true
    }
}

internal class SessionNumberNotifier(
    private val listener: SessionNumberListener,
    private val sessionIdProvider: SessionIdProvider
) : () -> Unit {
    override fun invoke() = listener.onSessionNumberChanged(sessionIdProvider.sessionNumber)
}
