/*
 * Listener interfaces through which a new session's id and number are handed out as they change.
 */
package ir.dorravo.session

/**
 * Receives the id of each new session; SessionIdListenerSetter sets it.
 */
interface SessionIdListener {

    fun onSessionIdChanged(sessionId: String)

}

/**
 * Receives the number of each new session.
 */
internal interface SessionNumberListener {

    fun onSessionNumberChanged(sessionNumber: Int)

}
