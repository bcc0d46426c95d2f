/*
 * Exception for failures restoring an event, carrying a message and an optional underlying cause.
 */
package ir.dorravo.messaging

class EventRestoreException(message: String, cause: Throwable?) : Exception(message, cause)
