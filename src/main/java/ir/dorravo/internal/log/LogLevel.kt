/*
 * Declared from least to most severe; handlers compare levels by this order.
 */
package ir.dorravo.internal.log

enum class LogLevel { TRACE, DEBUG, INFO, WARN, ERROR, WTF }
