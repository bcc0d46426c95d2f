/*
 * Base exception for the SDK's own errors, carrying only a message.
 */
package ir.dorravo.internal

open class MetrixException(message: String) : Exception(message)
