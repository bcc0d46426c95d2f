/*
 * Implementations get the level, tags, message, throwable and data of each log that Mlog passes
 * on.
 */
package ir.dorravo.internal.log

/**
 * Receives every log that passes Mlog's level filter.
 */
interface LogHandler {
    fun onLog(level: LogLevel, tags: List<String>, message: String?, throwable: Throwable?, data: Map<String, Any?>)
}
